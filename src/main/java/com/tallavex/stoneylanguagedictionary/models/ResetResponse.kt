/*
 * Data class carrying one non-null message string, compared by value.
 */
package com.tallavex.stoneylanguagedictionary.models

data class ResetResponse (var message : String)

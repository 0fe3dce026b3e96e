/*
 * Data class holding three non-null strings: token, token type and expiry.
 */
package com.tallavex.stoneylanguagedictionary.models

data class ResponseToken (
    var access_token: String,
    var token_type: String,
    var expires_at: String
)

/*
 * Holds a nullable array of Word objects in the field data.
 */
package com.tallavex.stoneylanguagedictionary.models

class JSONResponse {
    val data: Array<Word>? = null
}

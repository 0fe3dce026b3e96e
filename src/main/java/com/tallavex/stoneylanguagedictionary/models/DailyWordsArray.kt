/*
 * Serializable holder for a nullable list of integers, null until assigned.
 */
package com.tallavex.stoneylanguagedictionary.models

import java.io.Serializable

class DailyWordsArray : Serializable{
    var words : ArrayList<Int>? = null
}

package com.tallavex.stoneylanguagedictionary.models

import java.io.Serializable

/**
 * Links one word to one tag by id; nothing here rejects a repeated pair.
 */
data class WordTagJoin (
    var wordId: Int,
    var tagId: Int
) : Serializable

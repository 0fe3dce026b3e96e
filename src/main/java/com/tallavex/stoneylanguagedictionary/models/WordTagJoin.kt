/*
 * Links words to tags many-to-many; the composite key rejects duplicate pairs.
 */
package com.tallavex.stoneylanguagedictionary.models

import androidx.room.Entity
import java.io.Serializable

@Entity(tableName = "word_tag_join", primaryKeys = ["wordId", "tagId"])
data class WordTagJoin (
    var wordId: Int,
    var tagId: Int
) : Serializable

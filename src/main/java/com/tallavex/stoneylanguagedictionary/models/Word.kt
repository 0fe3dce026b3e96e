/*
 * Room entity for one dictionary entry, stored in table "word" and Serializable.
 */
package com.tallavex.stoneylanguagedictionary.models

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.ArrayList

@Entity(tableName = "word")
data class Word (
    @PrimaryKey(autoGenerate = true) var id: Int?,
    var english_word: String?,
    var stoney_word: String?,
    var old_language_word: String?,
    var example_sentence: String?,
    var literal_translation: String?,
    @Ignore var tags: ArrayList<Tag>?,
    var photo: String?,
    var audio_file: String?,
    var word_of_day: Int?,
    var youth_safe: Int?,
    var restrict_access: Int?,
    var deleted_at: String?,
    var created_at: String?,
    var updated_at: String?
) : Serializable {
    /**
     * Room builds rows through this no-arg constructor; id 0 lets autoGenerate assign a new key on
     * insert.
     */
    constructor(): this(0, "", "","","","", null, "", "", null,1,0,"","","")
}

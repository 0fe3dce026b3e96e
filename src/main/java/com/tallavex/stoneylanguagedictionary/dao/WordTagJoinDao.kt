/*
 * Room access to the word-to-tag link table. Links are written one at a time, and joins read the
 * words for a tag or the tags for a word. Each word query can add one more filter on a column of
 * the word side.
 */
package com.tallavex.stoneylanguagedictionary.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.tallavex.stoneylanguagedictionary.models.Tag
import com.tallavex.stoneylanguagedictionary.models.Word
import com.tallavex.stoneylanguagedictionary.models.WordTagJoin

@Dao
interface WordTagJoinDao {

    /**
     * No conflict strategy is given, so Room's default ABORT throws when a duplicate link is
     * inserted.
     */
    @Insert
    fun insert(wordTagJoin: WordTagJoin)

    @Query("SELECT * FROM words INNER JOIN word_tag ON words.id = word_tag.word_id WHERE word_tag.tag_id=:tagId")
    fun getWordsForTag(tagId: Int): List<Word>

    @Query("SELECT * FROM tags INNER JOIN word_tag ON tags.id = word_tag.tag_id WHERE word_tag.word_id=:wordId")
    fun getTagsForWord(wordId: Int): List<Tag>

    @Query("SELECT * FROM words INNER JOIN word_tag ON words.id = word_tag.word_id WHERE word_tag.tag_id=:tagId AND words.restrict_access = 0")
    fun getUnrestrictedWordsForTag(tagId: Int): List<Word>

    @Query("SELECT * FROM words INNER JOIN word_tag ON words.id = word_tag.word_id WHERE word_tag.tag_id=:tagId AND words.child_safe = 1")
    fun getYouthSafeWordsForTag(tagId: Int): List<Word>

    @Query("SELECT * FROM words INNER JOIN word_tag ON words.id = word_tag.word_id WHERE word_tag.tag_id=:tagId AND words.allowed_for_free_access = 1")
    fun getFreeAccessWordsForTag(tagId: Int): List<Word>

    /**
     * Only the link rows are removed. The word and its tags stay stored.
     */
    @Query("DELETE FROM word_tag WHERE word_id=:wID")
    fun deleteAllWordTagsForWord(wID: Int)
}

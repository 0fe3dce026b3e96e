/*
 * Room queries and writes for the locally stored dictionary words. These run on the calling
 * thread, because none of them is suspending or returns an observable type.
 */
package com.tallavex.stoneylanguagedictionary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.tallavex.stoneylanguagedictionary.models.Word

@Dao
interface WordDao {

    @Query("SELECT * FROM word")
    fun getAllWords(): List<Word>

    /**
     * A word whose primary key is already stored replaces the stored row. Room runs the list form
     * in one transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(words: List<Word>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(word: Word)

    @Update
    fun update(word: Word)

    @Delete
    fun delete(word: Word?)

    @Query("SELECT * FROM word WHERE id = :wordId")
    fun getSingleWordWithId(wordId: Int): Word

    /**
     * Room expands the list into one bound parameter per id. Ids with no stored row are simply
     * absent from the result.
     */
    @Query("SELECT * FROM word WHERE id IN (:wotdIds)")
    fun getWordsOfTheDay(wotdIds: List<Int>): List<Word>

    @Query("SELECT * FROM word WHERE restrict_access = 0")
    fun getUnRestrictedWords(): List<Word>

    @Query("SELECT * FROM word WHERE youth_safe = 1")
    fun getChildSafeWords(): List<Word>

    /**
     * Uses the same filter as getUnRestrictedWords, so both return the same rows.
     */
    @Query("SELECT * FROM word WHERE restrict_access = 0")
    fun getFreeAccessWords(): List<Word>
}

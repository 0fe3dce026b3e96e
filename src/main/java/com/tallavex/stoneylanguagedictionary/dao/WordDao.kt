package com.tallavex.stoneylanguagedictionary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.tallavex.stoneylanguagedictionary.models.Word

@Dao
interface WordDao {

    @Query("SELECT * FROM words")
    fun getAllWords(): List<Word>

    /**
     * A duplicate primary key aborts the insert. Room runs the list form in one transaction, so a
     * single clash rolls back the whole batch.
     */
    @Insert
    fun insert(words: List<Word>)

    @Insert
    fun insert(word: Word)

    @Update
    fun update(word: Word)

    @Delete
    fun delete(word: Word?)

    @Query("SELECT * FROM words WHERE id = :wordId")
    fun getSingleWordWithId(wordId: Int): Word

    @Query("SELECT * FROM words WHERE id IN (:wotdIds)")
    fun getWordsOfTheDay(wotdIds: List<Int>): List<Word>

    @Query("SELECT * FROM words WHERE restricted = 0 OR group_restricted = 1")
    fun getUnRestrictedWords(): List<Word>

    @Query("SELECT * FROM words WHERE child_safe = 1")
    fun getChildSafeWords(): List<Word>

    @Query("SELECT * FROM words WHERE allowed_for_free_access = 1")
    fun getFreeAccessWords(): List<Word>
}

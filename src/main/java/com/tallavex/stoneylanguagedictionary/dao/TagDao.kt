package com.tallavex.stoneylanguagedictionary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.tallavex.stoneylanguagedictionary.models.Tag

@Dao
interface TagDao {

    @Query("SELECT * FROM tag")
    fun getAllTags(): List<Tag>

    /**
     * Inserting a tag with an existing primary key replaces the stored row, so words that share a
     * tag can each insert it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tags: List<Tag>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tag: Tag)

    @Update
    fun update(tag: Tag)

    @Delete
    fun delete(tag: Tag?)

}

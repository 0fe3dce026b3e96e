package com.tallavex.stoneylanguagedictionary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.tallavex.stoneylanguagedictionary.models.Tag

@Dao
interface TagDao {

    @Query("SELECT * FROM tags")
    fun getAllTags(): List<Tag>

    /**
     * Room's default insert strategy aborts, so inserting a tag with an existing primary key
     * throws.
     */
    @Insert
    fun insert(tags: List<Tag>)

    @Insert
    fun insert(tag: Tag)

    @Update
    fun update(tag: Tag)

    @Delete
    fun delete(tag: Tag?)

    @Query("SELECT * FROM tags WHERE allowed_for_free_access = 1")
    fun getFreeAccessTags(): List<Tag>

}

/*
 * Room database holding words, tags, their links and the user. It hands out one DAO for each
 * table. Room builds the implementation of this abstract class and of the abstract DAO getters.
 */
package com.tallavex.stoneylanguagedictionary.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.tallavex.stoneylanguagedictionary.dao.TagDao
import com.tallavex.stoneylanguagedictionary.dao.UserDao
import com.tallavex.stoneylanguagedictionary.dao.WordDao
import com.tallavex.stoneylanguagedictionary.dao.WordTagJoinDao
import com.tallavex.stoneylanguagedictionary.dao.WordTagJoinDao_Impl
import com.tallavex.stoneylanguagedictionary.models.Tag
import com.tallavex.stoneylanguagedictionary.models.User
import com.tallavex.stoneylanguagedictionary.models.Word
import com.tallavex.stoneylanguagedictionary.models.WordTagJoin

/**
 * A schema change needs a higher version plus a migration or a destructive fallback. exportSchema
 * false means no schema JSON file is written.
 */
@Database(entities = [Word::class, Tag::class, WordTagJoin::class, User::class], version = 15, exportSchema = false)
abstract class DictionaryDatabase : RoomDatabase() {
    // Dao access
    abstract fun wordDao(): WordDao
    abstract fun tagDao(): TagDao
    // The checked-in WordTagJoinDao_Impl is handed out, so Room generates no second one.
    fun wordTagDao(): WordTagJoinDao = WordTagJoinDao_Impl(this)
    abstract fun userDao(): UserDao
}

/*
 * Builds the Room database once when the process starts and exposes it through a read-only
 * property for the rest of the app.
 */
package com.tallavex.stoneylanguagedictionary

import android.app.Application
import androidx.room.Room
import com.tallavex.stoneylanguagedictionary.database.DictionaryDatabase

class DictMasterApplication : Application(){

    lateinit var database : DictionaryDatabase
        private set

    override fun onCreate(){
        super.onCreate()
        database = Room.databaseBuilder(this,
            DictionaryDatabase::class.java, "stoney-lang-db").fallbackToDestructiveMigration().build()
    }
}

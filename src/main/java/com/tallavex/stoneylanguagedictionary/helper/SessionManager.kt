/*
 * Keeps app session flags and cached values in one private SharedPreferences file. Each property
 * reads its key on every access, and each setter writes through the shared editor and commits at
 * once. The daily words are stored as Gson JSON. All getters return a default when their key is
 * missing.
 */
package com.tallavex.stoneylanguagedictionary.helper

import android.content.Context
import android.content.SharedPreferences
import com.tallavex.stoneylanguagedictionary.models.DailyWordsArray
import com.google.gson.Gson

class SessionManager(internal var context: Context) {
    private val pref: SharedPreferences
    /**
     * A single editor serves every setter. commit writes synchronously, so each setter returns
     * only after the file is saved.
     */
    private val editor: SharedPreferences.Editor

    val initDB: Boolean
        get() = pref.getBoolean(KEY_INIT_DB, false)

    var lastUpdatedAt: String?
        get() = pref.getString(UPDATED_LAST_AT, null)
        set(lastUpdated) {
            editor.putString(UPDATED_LAST_AT, lastUpdated)
            editor.commit()
        }

    var isLoggedIn: Boolean
        get() = pref.getBoolean(IS_LOGGED_IN, false)
        set(isLoggedIn) {
            editor.putBoolean(IS_LOGGED_IN, isLoggedIn)
            editor.commit()
        }

    var appToken: String
        get() = pref.getString(APP_NOTI_TOKEN, "") ?: ""
        set(appToken) {
            editor.putString(APP_NOTI_TOKEN, appToken)
            editor.commit()
        }

    /**
     * The stored flag means the token was sent, and the property is its negation. For example,
     * setting false stores true, and with nothing stored the getter returns true.
     */
    var shouldSendAppToken: Boolean
        get() = !pref.getBoolean(APP_TOKEN_SENT, false)
        set(shouldSend) {
            editor.putBoolean(APP_TOKEN_SENT, !shouldSend)
            editor.commit()
        }

    var dailyWords: DailyWordsArray
        get() {
            val wordsResponse = pref.getString(DAILY_WORD_ARRAY, "")
            var dailyWordsArray =
                Gson().fromJson(wordsResponse, DailyWordsArray::class.java)
            // Gson returns null when nothing is stored, so the getter falls back to a new
            // DailyWordsArray.
            if (dailyWordsArray == null) {
                dailyWordsArray = DailyWordsArray()
            }
            return dailyWordsArray
        }
        set(dailyWords) {
            val dailyWordsJson = Gson().toJson(dailyWords)
            editor.putString(DAILY_WORD_ARRAY, dailyWordsJson)
            editor.commit()
        }

    /**
     * When the key was never written, this defaults to true.
     */
    val isPreV2: Boolean
        get() = pref.getBoolean(PRE_V2, true)

    fun setPreV2(preV2: Boolean) {
        editor.putBoolean(PRE_V2, preV2)
        editor.commit()
    }

    fun setDBInit(initDB: Boolean) {
        editor.putBoolean(KEY_INIT_DB, initDB)
        editor.commit()
    }

    companion object {
        private val TAG = SessionManager::class.java.simpleName

        // Shared preferences file name and keys
        private const val PREF_NAME = "StoneyDictPrefs"
        private const val KEY_INIT_DB = "databaseInit"
        private const val UPDATED_LAST_AT = "lastUpdatedAt"
        private const val IS_LOGGED_IN = "isLoggedIn"
        private const val DAILY_WORD_ARRAY = "dailyWordArray2"
        private const val APP_NOTI_TOKEN = "notificationToken"
        private const val APP_TOKEN_SENT = "notificationTokenSent"
        private const val PRE_V2 = "isPreV2"
    }

    /**
     * pref and editor have no initializer, so they must be assigned here before any property is
     * read.
     */
    init {
        pref = context.getSharedPreferences(
            PREF_NAME,
            Context.MODE_PRIVATE
        )
        editor = pref.edit()
    }
}

/*
 * Startup screen that chooses, from session flags, whether to migrate an old install, ask for the
 * first full dictionary download, or fetch only the words changed since the stored date. Retrofit
 * callbacks receive word arrays and pass them to AsyncTasks, which write words, tags and word-tag
 * joins through the DAOs off the main thread. When that work finishes, control returns to the main
 * thread. Each successful path then runs in the same order: getDailyWordsArray, then
 * sendNotificationToken, then goToActivity, which opens DashboardActivity and finishes this
 * screen. The shared state is SessionManager (the init flag, the last-update date, the daily words
 * and the token flag) plus retryCount for failed first downloads.
 */
package com.tallavex.stoneylanguagedictionary

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.tallavex.stoneylanguagedictionary.api.APIService
import com.tallavex.stoneylanguagedictionary.api.ApiClient
import com.tallavex.stoneylanguagedictionary.dao.TagDao
import com.tallavex.stoneylanguagedictionary.dao.UserDao
import com.tallavex.stoneylanguagedictionary.dao.WordDao
import com.tallavex.stoneylanguagedictionary.dao.WordTagJoinDao
import com.tallavex.stoneylanguagedictionary.database.DictionaryDatabase
import com.tallavex.stoneylanguagedictionary.helper.SessionManager
import com.tallavex.stoneylanguagedictionary.helper.UpdateDateString
import com.tallavex.stoneylanguagedictionary.models.DailyWordsArray
import com.tallavex.stoneylanguagedictionary.models.JSONResponse
import com.tallavex.stoneylanguagedictionary.models.Tag
import com.tallavex.stoneylanguagedictionary.models.Word
import com.tallavex.stoneylanguagedictionary.models.WordTagJoin
import com.tallavex.stoneylanguagedictionary.viewControllers.DashboardActivity
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference
import java.util.Date

class StartActivity : AppCompatActivity() {

    private lateinit var progressBar: ProgressBar
    lateinit var session: SessionManager
    lateinit var userDao: UserDao
    private lateinit var wordDao: WordDao
    private lateinit var tagDao: TagDao
    private lateinit var wordTagJoinDao: WordTagJoinDao
    private var wordList: List<Word>? = null
    lateinit var dictionaryDatabase: DictionaryDatabase
    private lateinit var updateDateString: UpdateDateString
    /**
     * Counts repeat attempts at the full download. Only downloadFailed reads and increments it,
     * and nothing in this activity resets it.
     */
    private var retryCount = 0

    companion object {
        private const val TAG = "SActivity"
        /**
         * Key under which the launching intent's "wordID" extra is passed on to the dashboard.
         */
        private const val CURRENT_WORD_ID = "currentWordId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        session = SessionManager(applicationContext)
        updateDateString = UpdateDateString(session)

        // The cast expects the application class to be DictMasterApplication; any other class
        // throws ClassCastException here at startup.
        dictionaryDatabase = (application as DictMasterApplication).database
        wordDao = dictionaryDatabase.wordDao()
        tagDao = dictionaryDatabase.tagDao()
        userDao = dictionaryDatabase.userDao()
        wordTagJoinDao = dictionaryDatabase.wordTagDao()

        progressBar = findViewById(R.id.data_load_progressbar)
        progressBar.animate()
        progressBar.indeterminateDrawable.setColorFilter(
            resources.getColor(R.color.tableLabelColor),
            PorterDuff.Mode.SRC_IN
        )

        // Migration is checked first. It clears initDB and ends in initPromptBuilder, so a
        // migrated install always repeats the full download. An install that was never initialised
        // is prompted. Only an initialised one takes the incremental update path.
        if (session.isPreV2) {
            migrateToV2()
        } else {
            if (!session.initDB) {
                initPromptBuilder()
            } else {
                updateDictionaryWords()
            }
        }
    }

    /**
     * Requests the full word list. The body is checked before isSuccessful, so a non-2xx reply
     * with no body, null data, or an empty list all end in downloadFailed. Only a successful,
     * non-empty array is copied to a List and handed to LoadAllWords.
     */
    private fun initDatabase() {
        val apiService =
            ApiClient.client.create(APIService::class.java)
        val words: Call<JSONResponse> = apiService.getWords()
        words.enqueue(object : Callback<JSONResponse> {

            override fun onResponse(
                call: Call<JSONResponse>,
                response: Response<JSONResponse>
            ) {
                val jsonResponse = response.body()
                if (jsonResponse == null) {
                    downloadFailed()
                    return
                }
                val downloadedWords = jsonResponse.data
                if (downloadedWords == null) {
                    downloadFailed()
                    return
                }
                if (response.isSuccessful && downloadedWords.isNotEmpty()) {
                    LoadAllWords().execute(downloadedWords.toList())
                } else {
                    downloadFailed()
                }
            }

            override fun onFailure(call: Call<JSONResponse>, t: Throwable) {
                Log.d(TAG, "Something went wrong")
                downloadFailed()
            }
        })
    }

    /**
     * retryCount starts at 0 and only grows here. That allows at most three retries after the
     * first request, so four requests in all are made before the alert. A transport failure in
     * onFailure takes the same path.
     */
    private fun downloadFailed() {
        if (retryCount < 3) {
            retryCount++
            initDatabase()
        } else {
            // The OK button of this alert finishes the activity. initDB is still false at that
            // point, so the next launch shows the download prompt again.
            alertBuilder("Connection Error", "You must be connected to the internet to download the initial dictionary. Please try again once a connection is established.")
        }
    }

    /**
     * On a successful reply with a body, the server's list replaces the stored one. On an error
     * reply or a transport failure, the seven-value fallback is stored only when the session has
     * no words yet, so a list saved earlier is kept. Every branch continues to
     * sendNotificationToken, so navigation never depends on this request succeeding.
     */
    private fun getDailyWordsArray() {
        val apiService = ApiClient.client.create(APIService::class.java)
        apiService.getDailyWords().enqueue(object : Callback<DailyWordsArray> {
            override fun onResponse(call: Call<DailyWordsArray>, response: Response<DailyWordsArray>) {
                Log.e("**** SUCCESS", response.toString())
                val dailyWords = response.body()
                if (response.isSuccessful && dailyWords != null) {
                    session.dailyWords = dailyWords
                } else {
                    if (session.dailyWords.words == null) {
                        val fallbackDailyWords = DailyWordsArray()
                        fallbackDailyWords.words = arrayListOf(1, 2, 3, 4, 5, 6, 7)
                        session.dailyWords = fallbackDailyWords
                    }
                }
                Log.e("**** DAILY", session.dailyWords.toString())
                sendNotificationToken()
            }

            override fun onFailure(call: Call<DailyWordsArray>, t: Throwable) {
                Log.e("**** DAILY ERROR", t.message.toString())
                if (session.dailyWords.words == null) {
                    val fallbackDailyWords = DailyWordsArray()
                    fallbackDailyWords.words = arrayListOf(1, 2, 3, 4, 5, 6, 7)
                    session.dailyWords = fallbackDailyWords
                }
                Log.e("**** DAILY", session.dailyWords.toString())
                sendNotificationToken()
            }
        })
    }

    /**
     * The token is sent only while shouldSendAppToken is set. onResponse runs for any HTTP reply,
     * including error codes, and clears the flag. A transport failure leaves the flag set for a
     * later launch. All three branches navigate; withNoti is true when the launching intent
     * carries "wordID".
     */
    private fun sendNotificationToken() {
        if (session.shouldSendAppToken) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("UDID", session.appToken)
            jsonObject.addProperty("device_type", "Android")
            val apiService = ApiClient.client.create(APIService::class.java)
            apiService.sendUserToken(jsonObject).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("**** SUCCESS", response.toString())
                    session.shouldSendAppToken = false
                    goToActivity(DashboardActivity::class.java, intent.hasExtra("wordID"))
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.e("**** NOTI TOKEN ERROR", t.message.toString())
                    goToActivity(DashboardActivity::class.java, intent.hasExtra("wordID"))
                }
            })
        } else {
            goToActivity(DashboardActivity::class.java, intent.hasExtra("wordID"))
        }
    }

    /**
     * This is an inner class, so it holds a strong reference to the activity, which is the leak
     * the lint suppression silences. For each word it inserts the word and then its tags. It adds
     * one join row per tag only when the word's id is non-null. It always returns null.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class LoadAllWords : AsyncTask<List<Word>, Void, Long>() {
        override fun doInBackground(vararg params: List<Word>?): Long? {
            val words = params.first()
            words?.forEach {
                wordDao.insert(it)
                it.tags?.toList()?.let { tagList ->
                    tagDao.insert(tagList)
                    tagList.forEach { tag ->
                        it.id?.let { id ->
                            val wordTagJoin = WordTagJoin(id, tag.id)
                            wordTagJoinDao.insert(wordTagJoin)
                        }
                    }
                }
            }
            return null
        }

        override fun onPostExecute(result: Long?) {
            super.onPostExecute(result)
            // initDB is set only after every insert has finished. If the process dies mid-load,
            // the flag stays false and the next launch prompts for the full download again.
            session.setDBInit(true)
            val date = Date()
            Log.e("**** CURRENT DATE", date.toString())
            // This timestamp becomes the lastUpdate value that updateDictionaryWords sends on
            // later launches.
            updateDateString.setDateInSessionManager(date)
            Log.e("**** SET DATE", updateDateString.getDateFromSessionManager())
            getDailyWordsArray()
        }

    }

    /**
     * Sends the stored date as "lastUpdate". On any 2xx reply, the current time is stored as the
     * new date before the returned words are written. A non-empty array goes to UpdateDictionary.
     * An empty array, an error reply or a failure skips straight to getDailyWordsArray.
     */
    private fun updateDictionaryWords() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("lastUpdate", updateDateString.getDateFromSessionManager())
        val apiService =
            ApiClient.client.create(APIService::class.java)
        apiService.getUpdatedDictionary(jsonObject).enqueue(object : Callback<JSONResponse> {
            override fun onResponse(
                call: Call<JSONResponse>,
                response: Response<JSONResponse>
            ) {
                Log.e("**** SUCCESS UPDATE", response.toString())
                if (response.isSuccessful) {
                    updateDateString.setDateInSessionManager(Date())
                    val wordList = response.body()?.data
                    if (wordList != null && wordList.isNotEmpty()) {
                        val updateDictionary =
                            UpdateDictionary(
                                this@StartActivity,
                                wordDao,
                                tagDao,
                                wordTagJoinDao
                            )
                        updateDictionary.execute(wordList)
                    } else {
                        getDailyWordsArray()
                    }
                } else {
                    getDailyWordsArray()
                }
            }

            override fun onFailure(call: Call<JSONResponse>, t: Throwable) {
                Log.e("**** FAIL UPDATE", t.message.toString())
                getDailyWordsArray()
            }
        })
    }

    /**
     * This is a static nested class, so it reaches the activity only through a WeakReference, and
     * a destroyed activity can be collected while the task runs. The DAOs are passed in explicitly
     * for the same reason.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateDictionary(activity: StartActivity, wordDao: WordDao, tagDao: TagDao, wordTagJoinDao: WordTagJoinDao) : AsyncTask<Array<Word>, Void, Boolean>() {
        private val weakReference = WeakReference(activity)
        private var wDao = wordDao
        private var tDao = tagDao
        private var wtjDao = wordTagJoinDao

        /**
         * Returns false only for a null array; an empty array still returns true. When a word has
         * a tag list, its existing joins are deleted and rebuilt, so tags removed on the server
         * disappear locally. When the tag list is null, the old joins are left untouched. A null
         * word id becomes -1 for both the delete and the inserts.
         */
        override fun doInBackground(vararg myWords: Array<Word>?): Boolean {
            val words = myWords[0]
            if (words != null) {
                if (!words.isEmpty()) {
                    for (word in words) {
                        wDao.insert(word)
                        val tags = word.tags?.toList()
                        if (tags != null) {
                            wtjDao.deleteAllWordTagsForWord(word.id ?: -1)
                            tDao.insert(tags)
                            for (tag in tags) {
                                wtjDao.insert(WordTagJoin(word.id ?: -1, tag.id))
                            }
                        }
                    }
                }
                return true
            } else {
                return false
            }
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            val activity = weakReference.get()
            // If the activity has been collected or is finishing, the chain stops here, and
            // neither the daily words fetch nor navigation happens.
            if (activity == null || activity.isFinishing) { return }
            activity.getDailyWordsArray()
        }
    }

    /**
     * initDB is cleared first, so a full download always follows migration. The user rows are
     * deleted on a background thread through AsyncTask.execute, and the dialog then runs on the UI
     * thread. For a logged-in user, the pre-v2 flag is cleared only when the notice is dismissed.
     * If the app is killed before then, migration runs again on the next launch.
     */
    private fun migrateToV2() {
        session.setDBInit(false)
        AsyncTask.execute {
            userDao = dictionaryDatabase.userDao()
            userDao.deleteAllUsers()
            runOnUiThread {
                if (session.isLoggedIn) {
                    val alertDialog = AlertDialog.Builder(this@StartActivity)
                    alertDialog.setTitle("Welcome to Stoney Language Dictionary v2")
                    alertDialog.setMessage("The Stoney Language Dictionary no longer requires an account to use. You have been logged out of your account. If you have any questions, please contact support")
                    alertDialog.setPositiveButton("OK", null)
                    alertDialog.setOnDismissListener {
                        session.setPreV2(false)
                        session.isLoggedIn = false
                        initPromptBuilder()
                    }
                    val dialog = alertDialog.create()
                    dialog.show()
                } else {
                    session.setPreV2(false)
                    session.isLoggedIn = false
                    initPromptBuilder()
                }
            }
        }
    }

    /**
     * With a notification word, the "wordID" extra is copied under CURRENT_WORD_ID. Without one,
     * CLEAR_TOP is added instead. finish() removes this screen from the back stack in both cases.
     */
    private fun goToActivity(activity: Class<*>, withNoti: Boolean) {
        progressBar.visibility = View.INVISIBLE
        val intent = Intent(this, activity)
        if (withNoti) {
            intent.putExtra(CURRENT_WORD_ID, getIntent().getStringExtra("wordID"))
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    /**
     * The dialog cannot be cancelled, so tapping OK is the only way forward, and it starts
     * initDatabase. Both onCreate and the migration's dismiss handler call this.
     */
    fun initPromptBuilder() {
        val initPromptDialog = AlertDialog.Builder(this)
        initPromptDialog.setTitle("Initial Download")
        initPromptDialog.setMessage("The Stoney Language Dictionary needs to populate the app with the current set of words. We recommend being connected to Wi-Fi for the initial download. This may take a few minutes!")
        initPromptDialog.setPositiveButton("OK") { dialog, _ ->
            initDatabase()
        }
        initPromptDialog.setCancelable(false)
        val dialog = initPromptDialog.create()
        dialog.show()
    }

    private fun alertBuilder(title: CharSequence, message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("OK") { dialog, _ ->
            finish()
        }
        alertDialog.setCancelable(false)
        val dialog = alertDialog.create()
        // Network callbacks can arrive after the activity has begun finishing, so the dialog is
        // shown only while it has not.
        if (!isFinishing) dialog.show()
    }
}

/*
 * Runs the app's dashboard screen. Buttons and table rows open the search, category, settings and
 * elders screens, and a horizontal list shows a week of daily words. onCreate must assign the dao
 * and session before setUpRecyclerView, because that call starts a background task that reads both
 * through a weak reference to the activity. The task looks up the daily word ids, orders and
 * rotates the loaded words, and hands the list to the adapter on the main thread. A word id passed
 * in the launching intent is forwarded straight to the word detail screen.
 */
package com.tallavex.stoneylanguagedictionary.viewControllers

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TableRow
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.stoneylanguagedictionary.DictMasterApplication
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.adapters.WotdRecyclerViewAdapter
import com.tallavex.stoneylanguagedictionary.dao.WordDao
import com.tallavex.stoneylanguagedictionary.database.DictionaryDatabase
import com.tallavex.stoneylanguagedictionary.helper.SessionManager
import com.tallavex.stoneylanguagedictionary.models.Word
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections

class DashboardActivity : AppCompatActivity() {
    
    companion object {
        /**
         * Extra key used both to read the incoming word id and to pass it on to the detail screen.
         */
        private const val CURRENT_WORD_ID = "currentWordId"
    }
    
    private lateinit var session: SessionManager

    private lateinit var rv: RecyclerView
    private lateinit var adapter: WotdRecyclerViewAdapter
    private lateinit var dictionaryDatabase: DictionaryDatabase
    private lateinit var wordDao: WordDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // The database is taken from the application object rather than built here.
        dictionaryDatabase = (application as DictMasterApplication).database
        wordDao = dictionaryDatabase.wordDao()

        session = SessionManager(applicationContext)

        findViewById<ImageButton>(R.id.eldersOfAlexisButton).setOnClickListener {
            eldersBtnTapped()
        }

        findViewById<ImageButton>(R.id.searchDashButton).setOnClickListener {
            wordSearchBtnTapped()
        }

        findViewById<ImageButton>(R.id.categoryDashButton).setOnClickListener {
            categoryBtnTapped()
        }

        findViewById<ImageButton>(R.id.settingsDashButton).setOnClickListener {
            settingsBtnTapped()
        }

        findViewById<TableRow>(R.id.wordsearchTableItem).setOnClickListener {
            wordSearchBtnTapped()
        }

        findViewById<TableRow>(R.id.caetgoryTableItem).setOnClickListener {
            categoryBtnTapped()
        }

        setUpRecyclerView()
        
        val scrollView : ScrollView = findViewById(R.id.dashboard_scrollview)
        scrollView.smoothScrollTo(0, 0)
        
        if (intent.hasExtra(CURRENT_WORD_ID)) {
            val wordId = intent.getStringExtra(CURRENT_WORD_ID)
            // Removed from the intent after reading, so later checks of this intent no longer find
            // it and forward again.
            intent.removeExtra(CURRENT_WORD_ID)

            val wordDetailIntent = Intent(this, WordDetailActivity::class.java)
            wordDetailIntent.putExtra(CURRENT_WORD_ID, wordId)

            startActivity(wordDetailIntent)
        }
    }

    private fun setUpRecyclerView() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv = findViewById(R.id.wotd_scroll_view)
        rv.layoutManager = layoutManager
        // Starts empty so the list has an adapter before the background load fills it in
        // onPostExecute.
        adapter = WotdRecyclerViewAdapter(this, emptyList())
        rv.adapter = adapter

        GetWordOfTheDayAsync(this).execute()
    }

    private fun wordSearchBtnTapped() {
        val intent = Intent(applicationContext, WordSearchActivity::class.java)
        startActivity(intent)
    }

    private fun categoryBtnTapped() {
        val intent = Intent(applicationContext, CategoryActivity::class.java)
        startActivity(intent)
    }

    private fun settingsBtnTapped() {
        val intent = Intent(applicationContext, SettingsActivity::class.java)
        startActivity(intent)
    }

    private fun eldersBtnTapped() {
        val intent = Intent(applicationContext, EldersActivity::class.java)
        startActivity(intent)
    }

    private class GetWordOfTheDayAsync(dashboardActivity: DashboardActivity) :
        AsyncTask<Void?, Void?, List<Word>>() {
        /**
         * Weak reference so a pending task does not keep a closed activity in memory; both phases
         * check it for null and isFinishing before use.
         */
        private val weakReference: WeakReference<DashboardActivity> = WeakReference(dashboardActivity)
        override fun doInBackground(vararg params: Void?): List<Word> {
            val activity: DashboardActivity? = weakReference.get()

            if (activity != null && !activity.isFinishing) {
                // With no saved ids the array has size zero, so the task returns an empty list.
                val dailyWordIds = activity.session.dailyWords.words ?: ArrayList<Int>()
                val words = activity.wordDao.getWordsOfTheDay(dailyWordIds)

                // Slots not matched by a loaded word keep an empty placeholder word
                val wordsArray: Array<Word> = Array(dailyWordIds.size) { Word() }

                // Place each word at the position of its id in the daily list
                for (word in words) {
                    // indexOf gives the first match, so with a duplicate id only its first slot is
                    // filled and the others keep placeholders.
                    val index: Int = dailyWordIds.indexOf(word.id)
                    if (index < 0) continue

                    wordsArray[index] = word
                }

                // Reversed so the last daily id comes first: ids [a,b,c,d,e,f,g] become
                // [g,f,e,d,c,b,a].
                var wordsOfTheWeek: List<Word> = wordsArray.toList().reversed()
                // Rotate so the list lines up with the current day of the week
                when (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> {
                        // Rotating by -6 moves index 6 to the front, so [g,f,e,d,c,b,a] becomes
                        // [a,g,f,e,d,c,b]. Friday's -1 gives [f,e,d,c,b,a,g], and Saturday leaves
                        // the order unchanged.
                        Collections.rotate(wordsOfTheWeek, -6)
                    }
                    Calendar.MONDAY -> {
                        Collections.rotate(wordsOfTheWeek, -5)
                    }
                    Calendar.TUESDAY -> {
                        Collections.rotate(wordsOfTheWeek, -4)
                    }
                    Calendar.WEDNESDAY -> {
                        Collections.rotate(wordsOfTheWeek, -3)
                    }
                    Calendar.THURSDAY -> {
                        Collections.rotate(wordsOfTheWeek, -2)
                    }
                    Calendar.FRIDAY -> {
                        Collections.rotate(wordsOfTheWeek, -1)
                    }
                    Calendar.SATURDAY -> {
                        Collections.rotate(wordsOfTheWeek, 0)
                    }
                }
                return wordsOfTheWeek
            } else {
                // Cancelling makes AsyncTask skip onPostExecute, so the placeholder list returned
                // below is not shown.
                cancel(true)
            }
            
            return arrayListOf(Word())
        }

        override fun onPostExecute(result: List<Word>?) {
            super.onPostExecute(result)
            if (result == null) {
                return
            }

            val activity: DashboardActivity? = weakReference.get()
            // The activity may have finished while the query ran, so the adapter is only touched
            // if the activity is still alive.
            if (activity != null && !activity.isFinishing) {
                activity.adapter.data = result
                // The whole list is refreshed because the data is replaced outright.
                activity.adapter.notifyDataSetChanged()
            }
        }

    }
}

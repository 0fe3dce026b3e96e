/*
 * Shows the dictionary's words in a scrolling list with a Stoney/English toggle and a search box
 * in the toolbar. onCreate builds the empty list adapter, wires the two toggle buttons and then
 * loads words from the database on a background thread. Logged-in users get every word, others
 * only the free-access ones. The toggles re-sort the adapter's data and set its
 * english_translation flag, while the search view feeds typed text to the adapter's filter.
 * setupRecyclerAdapter must run before the listeners and the load, since they all use the lateinit
 * adapter.
 */
package com.tallavex.stoneylanguagedictionary.viewControllers

import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.app.SearchManager
import android.content.Context
import com.tallavex.stoneylanguagedictionary.DictMasterApplication
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.adapters.WordAdapter
import com.tallavex.stoneylanguagedictionary.dao.UserDao
import com.tallavex.stoneylanguagedictionary.dao.WordDao
import com.tallavex.stoneylanguagedictionary.database.DictionaryDatabase
import com.tallavex.stoneylanguagedictionary.helper.SessionManager
import kotlinx.android.synthetic.main.activity_word_search.*
import java.util.ArrayList

class WordSearchActivity : AppCompatActivity() {



    private lateinit var adapter: WordAdapter
    private lateinit var wordDao: WordDao
    private lateinit var dictionaryDatabase: DictionaryDatabase
    private lateinit var userDao: UserDao
    private lateinit var rv: RecyclerView
    var searchView : SearchView? = null

    private lateinit var session : SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_search)
        // toolbar
        setSupportActionBar(this.wordSearchToolBar)

        // The login state read here decides which word set the background load below fetches.
        session = SessionManager(applicationContext)

        dictionaryDatabase = (application as  DictMasterApplication).database
        wordDao = dictionaryDatabase.wordDao()
        userDao = dictionaryDatabase.userDao()

        title = "Word Search"

        // Must come before the toggle listeners and the background load, because reading the
        // lateinit adapter before it is assigned throws.
        setupRecyclerAdapter()

        this.toggle_stoney.setOnClickListener {
            // The two toggles act as a pair: the clicked one is checked with black text and the
            // other is unchecked with white text, even if the clicked one was already checked.
            this.toggle_stoney.isChecked = true
            this.toggle_stoney.setTextColor(Color.parseColor("#000000"))
            this.toggle_english.isChecked = false
            this.toggle_english.setTextColor(Color.parseColor("#FFFFFF"))
            adapter.english_translation = false
            // The sort ignores case and puts null Stoney words first, so "Bear", "apple" and null
            // are ordered null, "apple", "Bear".
            val wordsList = adapter.data.sortedWith(compareBy { it.stoney_word?.toLowerCase() })
            // A new sorted list replaces the data, and notifyDataSetChanged redraws every row.
            adapter.data = ArrayList(wordsList)
            adapter.notifyDataSetChanged()
        }

        this.toggle_english.setOnClickListener {
            this.toggle_english.isChecked = true
            this.toggle_english.setTextColor(Color.parseColor("#000000"))
            this.toggle_stoney.isChecked = false
            this.toggle_stoney.setTextColor(Color.parseColor("#FFFFFF"))
            adapter.english_translation = true
            val wordsList = adapter.data.sortedWith(compareBy { it.english_word?.toLowerCase() })
            adapter.data = ArrayList(wordsList)
            adapter.notifyDataSetChanged()
        }

        // Default status is Stoney dialect by default :
        this.toggle_stoney.isChecked = true
        this.toggle_stoney.setTextColor(Color.parseColor("#000000"))
        this.toggle_english.isChecked = false
        this.toggle_english.setTextColor(Color.parseColor("#FFFFFF"))

        AsyncTask.execute {
            // Both branches sort by Stoney word to match the toggle's default state set just
            // above.
            val words = if(session.isLoggedIn){
                ArrayList(wordDao.getAllWords().sortedWith(compareBy { it.stoney_word?.toLowerCase() }))

            }else {
                ArrayList(wordDao.getFreeAccessWords().sortedWith(compareBy { it.stoney_word?.toLowerCase() }))

            }
            // The adapter's data is replaced and refreshed on the UI thread, so it is posted back
            // after the load finishes. English picked meanwhile sorts the words by English.
            this.runOnUiThread(Runnable
            {
                adapter.data = words
                if (adapter.english_translation) this.toggle_english.callOnClick() else adapter.notifyDataSetChanged()
            })
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // With no menu, inflation and search setup are skipped and searchView stays null.
        if (menu == null) {
            return super.onCreateOptionsMenu(menu)
        }
        menuInflater.inflate(R.menu.word_search_menu, menu)
        val searchManager : SearchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager


        searchView = menu.findItem(R.id.wordSearchMenuItem).actionView as SearchView

        searchView?.setSearchableInfo(
                searchManager.getSearchableInfo(
                        componentName
                )
        )

        // Removes the default width cap so the expanded search box can fill the toolbar.
        searchView?.maxWidth = Integer.MAX_VALUE


        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextChange(newText: String?): Boolean {
                // uses custom adapter filter
                adapter.filtering = true
                // Filtering runs on each keystroke, so the list narrows as the user types, and the
                // flag is set before each filter call.
                adapter.filter.filter(newText)

                // Returning false also lets the SearchView run its own default handling of the
                // text change.
                return false
            }


            override fun onQueryTextSubmit(query: String?): Boolean {

                adapter.filtering = true
                adapter.filter.filter(query)

                return false
            }

        })

        searchView?.setOnCloseListener(object: SearchView.OnCloseListener{
            override fun onClose() : Boolean {
                // Closing only clears the flag and does not call the filter again with an empty
                // query.
                adapter.filtering = false
                return false
            }


        })

        return super.onCreateOptionsMenu(menu)

    }



    /**
     * The list starts empty and fills when the background load in onCreate posts its words on the
     * UI thread.
     */
    private fun setupRecyclerAdapter() {
        val manager = LinearLayoutManager(this)
        rv = findViewById(R.id.word_search_recyclerView)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = manager
        adapter = WordAdapter(this, ArrayList(), false)
        rv.adapter = adapter
    }

}

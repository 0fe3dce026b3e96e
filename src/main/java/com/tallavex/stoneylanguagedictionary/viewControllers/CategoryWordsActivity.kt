package com.tallavex.stoneylanguagedictionary.viewControllers

import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.stoneylanguagedictionary.DictMasterApplication
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.adapters.WordAdapter
import com.tallavex.stoneylanguagedictionary.dao.UserDao
import com.tallavex.stoneylanguagedictionary.dao.WordTagJoinDao
import com.tallavex.stoneylanguagedictionary.database.DictionaryDatabase
import com.tallavex.stoneylanguagedictionary.helper.SessionManager
import com.tallavex.stoneylanguagedictionary.models.Tag
import com.tallavex.stoneylanguagedictionary.models.Word
import kotlinx.android.synthetic.main.activity_category_words.*

class CategoryWordsActivity : AppCompatActivity() {

    private lateinit var session : SessionManager
    private lateinit var wordTagJoinDao: WordTagJoinDao
    private lateinit var currentTag: Tag
    private lateinit var adapter: WordAdapter
    private lateinit var dictionaryDatabase: DictionaryDatabase
    private lateinit var userDao: UserDao
    private lateinit var rv: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_words)


        setSupportActionBar(findViewById(R.id.tagWordsToolBar))


        session = SessionManager(applicationContext)

        //create database access object
        dictionaryDatabase = (application as DictMasterApplication).database
        wordTagJoinDao = dictionaryDatabase.wordTagDao()
        userDao = dictionaryDatabase.userDao()

        //retrieve currentTag passed by intent
        currentTag = intent.getSerializableExtra(CURRENT_TAG) as Tag
        // The intent must carry a Tag under CURRENT_TAG; a missing extra makes this cast throw and
        // the activity fail to start.
        title = currentTag.description

        // Must run before the listeners and the background load below, which all use the lateinit
        // adapter.
        setupRecyclerAdapter()

        //switch to Stoney and sort the list by Stoney word
        toggle_stoney.setOnClickListener {
            // Re-checking the tapped toggle keeps exactly one toggle on, so a second tap cannot
            // leave both off.
            toggle_stoney.isChecked = true
            toggle_stoney.setTextColor(Color.parseColor("#000000"))
            toggle_english.isChecked = false
            toggle_english.setTextColor(Color.parseColor("#FFFFFF"))
            adapter.english_translation = false
            // sortedBy with a nullable key places words with no Stoney form first; lowercasing
            // makes "b" and "B" sort together.
            adapter.data = ArrayList(adapter.data.sortedBy { word ->  word.stoney_word?.toLowerCase() })
            adapter.notifyDataSetChanged()
        }

        //switch to English and sort the list by English word
        toggle_english.setOnClickListener {
            toggle_english.isChecked = true
            toggle_english.setTextColor(Color.parseColor("#000000"))
            toggle_stoney.isChecked = false
            toggle_stoney.setTextColor(Color.parseColor("#FFFFFF"))
            adapter.english_translation = true
            adapter.data = ArrayList(adapter.data.sortedBy { word ->  word.english_word?.toLowerCase() })
            adapter.notifyDataSetChanged()
        }

        //set the default view as Stoney
        toggle_stoney.isChecked = true
        // The initial state mirrors the Stoney sort applied to the loaded words.
        toggle_stoney.setTextColor(Color.parseColor("#000000"))
        toggle_english.isChecked = false
        toggle_english.setTextColor(Color.parseColor("#FFFFFF"))

        //retrieve words in the background and refresh view
        AsyncTask.execute {
            //check if user is logged in and show data accordingly
            val words = if (session.isLoggedIn){
                //show all data
                ArrayList(wordTagJoinDao.getWordsForTag(currentTag.id).sortedBy { wd ->  wd.stoney_word?.toLowerCase()})


            }else{
                //show data which is not premium only
                ArrayList(wordTagJoinDao.getFreeAccessWordsForTag(currentTag.id).sortedBy { wd ->  wd.stoney_word?.toLowerCase()})

            }
            // Room queries run off the main thread inside AsyncTask.execute, but the adapter may
            // only be changed and notified on the UI thread, so the data is posted back. English
            // picked meanwhile sorts the words by English.
            runOnUiThread {
                adapter.data = words
                if (adapter.english_translation) toggle_english.callOnClick() else adapter.notifyDataSetChanged()
            }

        }



    }

    private fun setupRecyclerAdapter() {
        var manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        rv = findViewById(R.id.tag_words_recyclerView)
        rv.layoutManager = manager
        var dataset = ArrayList<Word>()
        // Starts empty so the list can show at once; the background load fills it later.
        adapter = WordAdapter(this, dataset, false)

        rv.adapter = adapter
    }

    companion object {
        private val CURRENT_TAG = "currentTag"
    }


}

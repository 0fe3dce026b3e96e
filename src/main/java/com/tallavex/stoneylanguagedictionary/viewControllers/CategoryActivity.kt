/*
 * Shows every tag from the app's dictionary database as a vertical list. onCreate wires up the
 * toolbar, the progress widgets and the database access objects, then builds the list with an
 * empty adapter. A background task then fetches all tags, stores them in the adapter and asks the
 * list to redraw on the UI thread. The adapter has to exist before that task runs, because the
 * task writes straight into it.
 */
package com.tallavex.stoneylanguagedictionary.viewControllers

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.stoneylanguagedictionary.DictMasterApplication
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.adapters.TagAdapter
import com.tallavex.stoneylanguagedictionary.dao.TagDao
import com.tallavex.stoneylanguagedictionary.dao.WordDao
import com.tallavex.stoneylanguagedictionary.dao.WordTagJoinDao
import com.tallavex.stoneylanguagedictionary.database.DictionaryDatabase
import com.tallavex.stoneylanguagedictionary.helper.ProgressDialog
import com.tallavex.stoneylanguagedictionary.helper.SessionManager
import com.tallavex.stoneylanguagedictionary.models.Tag

class CategoryActivity : AppCompatActivity() {
    private lateinit var rv: RecyclerView
    lateinit var tagDao: TagDao
    lateinit var adapter: TagAdapter

    private lateinit var session: SessionManager
    private lateinit var customDialog: ProgressDialog
    private lateinit var dictionaryDatabase: DictionaryDatabase
    private lateinit var wordDao: WordDao
    private lateinit var wordTagJoinDao: WordTagJoinDao
    private lateinit var pBar: ProgressBar
    private lateinit var pBarCardView: View
    private lateinit var pText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        val toolbar = findViewById<Toolbar>(R.id.tagsToolBar)
        setSupportActionBar(toolbar)
        pBar = findViewById<ProgressBar>(R.id.progress_bar)
        pBarCardView = findViewById<LinearLayout>(R.id.progress_dialog)
        pText = findViewById<TextView>(R.id.progressDialogText)
        customDialog = ProgressDialog(pBar, pBarCardView, pText, "Loading...")

        session = SessionManager(applicationContext)
        // The cast throws ClassCastException if the app's application class is not
        // DictMasterApplication, so the database always comes from that shared application object.
        dictionaryDatabase = (application as DictMasterApplication).database
        wordDao = dictionaryDatabase.wordDao()
        tagDao = dictionaryDatabase.tagDao()
        wordTagJoinDao = dictionaryDatabase.wordTagDao()
        title = "Category List"
        // Must run before the background task below, because the task uses the lateinit adapter
        // and would throw UninitializedPropertyAccessException if it were not yet assigned.
        setupRecyclerView()

        // load the tags in the background, then refresh the list on the UI thread
        AsyncTask.execute {
            // The query runs on a worker thread, and its result replaces the adapter's list there,
            // before any redraw is requested.
            adapter.data = tagDao.getAllTags()
            runOnUiThread {
                adapter.notifyDataSetChanged()
            }
        }

    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv = findViewById(R.id.tags_recyclerView)
        rv.layoutManager = layoutManager
        // The list starts empty, so nothing shows until the background load finishes and
        // notifyDataSetChanged runs.
        val items = emptyList<Tag>()
        adapter = TagAdapter(this, items)
        rv.adapter = adapter
    }
}

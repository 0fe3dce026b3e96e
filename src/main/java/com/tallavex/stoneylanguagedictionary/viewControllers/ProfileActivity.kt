package com.tallavex.stoneylanguagedictionary.viewControllers

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tallavex.stoneylanguagedictionary.DictMasterApplication
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.dao.UserDao
import com.tallavex.stoneylanguagedictionary.database.DictionaryDatabase
import com.tallavex.stoneylanguagedictionary.helper.ProgressDialog
import com.tallavex.stoneylanguagedictionary.helper.SessionManager
import com.tallavex.stoneylanguagedictionary.models.User

class ProfileActivity : AppCompatActivity() {

    private lateinit var pDialog: ProgressDialog
    private lateinit var pBar: ProgressBar
    private lateinit var pBarView: View
    private lateinit var pText: TextView
    private lateinit var dictionaryDatabase: DictionaryDatabase
    private lateinit var userDao: UserDao
    /**
     * Stays null until the background read in initViews completes, and stays null if no current
     * user is stored.
     */
    var user : User? = null

    private lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        dictionaryDatabase = (application as DictMasterApplication).database
        userDao = dictionaryDatabase.userDao()

        pBar = findViewById<ProgressBar>(R.id.progress_bar)
        pBarView = findViewById<LinearLayout>(R.id.progress_dialog)
        pText = findViewById(R.id.progressDialogText)
        pDialog = ProgressDialog(pBar, pBarView, pText, "Logging Out...")

        // Build a session manager object
        session = SessionManager(applicationContext)

        //Set the button that is used to log the user out of their profile
        val logOutButton = findViewById<Button>(R.id.profile_logout_button)

        //Log the user out by clicking the log out button
        logOutButton.setOnClickListener{
            logOutUser()
        }
        initViews()
    }


    private fun initViews(){
        // The database read runs off the main thread. View updates are posted back with
        // runOnUiThread because views may only be changed on the UI thread.
        AsyncTask.execute {
            // Get User
            user = userDao.getCurrentUser()
            runOnUiThread {
                // With no stored user, the name and email views keep their layout defaults.
                if(user != null) {
                    // Populate Data
                    val name = findViewById<TextView>(R.id.profile_fullName_textView)
                    name.text = user!!.name
                    val email = findViewById<TextView>(R.id.profile_email_textView)
                    email.text = user!!.email
                }
            }
        }
    }

    private fun logOutUser(){
        // The dialog stays up until the background delete finishes.
        pDialog.showProgressDialog()
        //End the user session
        session.isLoggedIn = false
        //Delete the user from the database
        AsyncTask.execute {
            // Deleting happens only when initViews has already loaded a user; the screen closes
            // either way.
            if (user != null) {
                userDao.delete(user!!)
            }
            runOnUiThread {
                pDialog.hideProgressDialog()
                finish()
            }
        }
    }

}

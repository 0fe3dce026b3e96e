/*
 * Shows a settings menu of cards: share the app text through a chooser, open the store listing,
 * open the support page, and open either the profile or the registration screen. SessionManager's
 * login flag decides which of those last two cards is visible. It is read when the screen is
 * created and again whenever either screen returns, because a visit to either can change the login
 * state.
 */
package com.tallavex.stoneylanguagedictionary.viewControllers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.helper.SessionManager

class SettingsActivity : AppCompatActivity() {

    companion object {
        /**
         * Shared by the profile and registration launches, since onActivityResult handles both
         * returns the same way.
         */
        const val MEMBER_REQUEST_CODE = 41
    }

    private lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Created before the visibility check at the end of onCreate, which reads isLoggedIn.
        session = SessionManager(applicationContext)

        val shareAppCardView = findViewById<CardView>(R.id.share_app)
        shareAppCardView.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text))
            intent.type = "text/plain"
            // The chooser lists the apps that accept a plain-text send and lets the user pick one.
            this.startActivity(Intent.createChooser(intent, getString(R.string.share_this_app)))
        }

        val rateAppCardView = findViewById<CardView>(R.id.rate_app)
        rateAppCardView.setOnClickListener {
            val marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.tallavex.sdtoneylanguagedictionary")
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, marketUri)
            startActivity(myAppLinkToMarket)
        }

        val reportIssueCardView = findViewById<CardView>(R.id.report_issue)
        reportIssueCardView.setOnClickListener {
            val uri = Uri.parse("https://www.support-site.example/support/stoneydictionary/")
            val supportLinkIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(supportLinkIntent)
        }

        val myProfileCardView = findViewById<CardView>(R.id.my_profile)
        myProfileCardView.setOnClickListener {
            val intent = Intent(this, ProfileActivity::class.java)
            startActivityForResult(intent, MEMBER_REQUEST_CODE)
        }

        val requestAccessCardView = findViewById<CardView>(R.id.request_access)
        requestAccessCardView.setOnClickListener {
            val intent = Intent(this, RegistrationActivity::class.java)
            startActivityForResult(intent, MEMBER_REQUEST_CODE)
        }

        // Exactly one of the profile and request-access cards is visible at any time.
        if(session.isLoggedIn) {
            myProfileCardView.visibility = View.VISIBLE
            requestAccessCardView.visibility = View.GONE
        }else{
            myProfileCardView.visibility = View.GONE
            requestAccessCardView.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so both a cancelled and a completed return refresh the
        // cards from the session.
        if(requestCode == MEMBER_REQUEST_CODE){
            if(session.isLoggedIn) {
                findViewById<CardView>(R.id.my_profile).visibility = View.VISIBLE
                findViewById<CardView>(R.id.request_access).visibility = View.GONE
            }else{
                findViewById<CardView>(R.id.my_profile).visibility = View.GONE
                findViewById<CardView>(R.id.request_access).visibility = View.VISIBLE
            }
        }
    }

}

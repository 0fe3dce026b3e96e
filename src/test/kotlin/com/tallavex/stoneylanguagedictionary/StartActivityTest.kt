/*
 * Covers the start screen: the first download, the logout of users from before v2, a failed
 * download, later updates, and starts from a notification. firstStart launches the app, accepts
 * the download prompt and returns the intent that follows it. Results are then read from the
 * database through query and from the session flags. The tests also check what the server
 * received, and the intents that lead on to the dashboard and the word screen.
 */
package com.tallavex.stoneylanguagedictionary

import android.content.Intent
import com.tallavex.stoneylanguagedictionary.models.User
import com.tallavex.stoneylanguagedictionary.models.WordTagJoin
import com.tallavex.stoneylanguagedictionary.viewControllers.DashboardActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.WordDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartActivityTest : AppTest() {

    /**
     * The descriptions of the tags linked to a word, read off the main thread.
     */
    private fun tagsOf(wordId: Int) = query { app.database.wordTagDao().getTagsForWord(wordId).map { it.description } }

    @Test
    fun firstStartDownloadsTheDictionaryAndOpensTheDashboard() {
        // The token is set before the start so it is sent during the first download.
        session.appToken = "device-token-1"

        val dashboard = firstStart()

        assertEquals(DashboardActivity::class.java.name, dashboard.component!!.className)
        // A plain start opens the dashboard with CLEAR_TOP, while a start from a notification does
        // not.
        assertTrue(dashboard.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals(9, query { app.database.wordDao().getAllWords() }.size)
        // Words share tags: each tag is stored once, each link kept.
        assertEquals(listOf("Animals", "Nature", "Food", "Family"), query { app.database.tagDao().getAllTags() }.map { it.description })
        assertEquals(listOf("Food", "Nature"), tagsOf(1))
        assertTrue(session.initDB)
        assertNotNull(session.lastUpdatedAt)
        // The daily word ids are saved in the session.
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 8), session.dailyWords.words)
        assertEquals("device-token-1", server.deviceTokens.single()["UDID"].asString)
        assertEquals("Android", server.deviceTokens.single()["device_type"].asString)
        assertFalse(session.shouldSendAppToken)
    }

    @Test
    fun aLoggedInUserIsWelcomedToV2AndLoggedOutBeforeTheDownload() {
        session.isLoggedIn = true
        // A stored user row together with the logged-in flag makes the start screen show the v2
        // notice. The row is already deleted before the notice is dismissed.
        query { app.database.userDao().insert(User(1, "Ann", "ann@example.com", null, null, 1, 0, null, null, null, null, null, "Bearer t")) }

        Robolectric.buildActivity(StartActivity::class.java).setup()
        val welcome = alert("The Stoney Language Dictionary no longer requires an account to use. You have been logged out of your account. If you have any questions, please contact support")
        assertEquals(null, query { app.database.userDao().getCurrentUser() })
        welcome.ok()

        // After the notice comes the download prompt, and both session flags are cleared by then.
        alert("The Stoney Language Dictionary needs to populate the app with the current set of words. We recommend being connected to Wi-Fi for the initial download. This may take a few minutes!")
        assertFalse(session.isLoggedIn)
        assertFalse(session.isPreV2)
    }

    @Test
    fun withTheServerDownTheDownloadEndsInAConnectionErrorWhoseOkClosesTheApp() {
        // With the server stopped, accepting the prompt leads to the connection alert, whose OK
        // closes the app with initDB still false. The finally block restarts the server for later
        // tests.
        server.stop()
        try {
            val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
            waitFor("the prompt") { org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog? }.ok()

            alert("You must be connected to the internet to download the initial dictionary. Please try again once a connection is established.").ok()
            assertTrue(start.isFinishing)
            assertFalse(session.initDB)
        } finally {
            server.restart()
        }
    }

    @Test
    fun aLaterStartReplacesChangedWordsAndRebuildsTheirTagLinks() {
        firstStart()
        // An extra link from word 2 to tag 4 is added, and word 2's English is changed on the
        // server. The next start replaces the word and rebuilds its links, leaving only "Animals".
        // The word count stays 9, because the word is replaced rather than added.
        query { app.database.wordTagDao().insert(WordTagJoin(2, 4)) }
        server.changeEnglish(2, "Puppy")

        val dashboard = open<StartActivity>(Intent(app, StartActivity::class.java)).let { nextStarted() }

        assertEquals(DashboardActivity::class.java.name, dashboard.component!!.className)
        assertEquals("Puppy", query { app.database.wordDao().getSingleWordWithId(2) }.english_word)
        assertEquals(listOf("Animals"), tagsOf(2))
        assertEquals(9, query { app.database.wordDao().getAllWords() }.size)
    }

    @Test
    fun aStartFromANotificationGoesOnToTheDashboardAndTheWord() {
        firstStart()

        // The notification's "wordID" is passed on as "currentWordId" without CLEAR_TOP, and the
        // dashboard then starts the detail screen for word 2.
        val dashboardIntent = open<StartActivity>(Intent(app, StartActivity::class.java).putExtra("wordID", "2")).let { nextStarted() }
        assertEquals("2", dashboardIntent.getStringExtra("currentWordId"))
        assertEquals(0, dashboardIntent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)

        open<DashboardActivity>(dashboardIntent)
        val detailIntent = nextStarted()
        assertEquals(WordDetailActivity::class.java.name, detailIntent.component!!.className)
        val detail = open<WordDetailActivity>(detailIntent)
        waitFor("the word") { detail.findViewById<android.widget.TextView>(R.id.detail_stoney_word).text.takeIf { it == "Shunga" } }
    }
}

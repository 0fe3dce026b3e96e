/*
 * Calls the messaging service directly, as hosted by Robolectric, and reads what it posts from the
 * shadow NotificationManager. message builds the RemoteMessage from a Bundle the way Firebase
 * delivers one. The tests check three things: a new token is stored and sent on the next start, a
 * titled message becomes a notification whose tap target depends on its data, and an untitled
 * message posts nothing.
 */
package com.tallavex.stoneylanguagedictionary

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.tallavex.stoneylanguagedictionary.services.StoneyFirebaseMessagingService
import com.tallavex.stoneylanguagedictionary.viewControllers.WordDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    /**
     * Lazy, so the service is created only when a test first uses it, after AppTest's setup has
     * run.
     */
    private val service by lazy { Robolectric.buildService(StoneyFirebaseMessagingService::class.java).create().get() }

    /**
     * A getter, so each read returns the notifications posted so far.
     */
    private val notifications
        get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** A message as Firebase hands it over: a notification part when titled, data keys beside it. */
    private fun message(title: String?, vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply {
        // Only a titled message carries the notification keys; without a title the message has
        // data alone.
        if (title != null) {
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", title)
            putString("gcm.notification.body", "Learn the word of the day")
        }
        data.forEach { (key, value) -> putString(key, value) }
    })

    @Test
    fun aNewTokenIsStoredAndSentAtTheNextStart() {
        firstStart()
        // A new token is stored and flagged for sending.
        service.onNewToken("device-token-2")
        assertEquals("device-token-2", session.appToken)
        assertTrue(session.shouldSendAppToken)

        // The next start sends the token with the device type "Android" and clears the flag.
        // nextStarted waits until the start has moved on.
        open<StartActivity>(Intent(app, StartActivity::class.java))
        nextStarted()
        assertEquals("device-token-2", server.deviceTokens.last()["UDID"].asString)
        assertEquals("Android", server.deviceTokens.last()["device_type"].asString)
        assertFalse(session.shouldSendAppToken)

        // Receiving the same token again does not raise the flag.
        service.onNewToken("device-token-2")
        assertFalse(session.shouldSendAppToken)
    }

    @Test
    fun aMessageWithAWordIdOpensThatWord() {
        firstStart()
        // "wordID" data makes the notification open the detail screen. Opening its saved intent
        // shows word 2, "Shunga".
        service.onMessageReceived(message("Word of the day", "wordID" to "2"))

        val notification = notifications.single()
        assertEquals("stoney_channel_id_1", notification.channelId)
        assertEquals("Word of the day", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Learn the word of the day", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertNotNull(notification.getLargeIcon())
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(WordDetailActivity::class.java.name, opened.component!!.className)

        val detail = open<WordDetailActivity>(opened)
        waitFor("the word") { detail.findViewById<TextView>(R.id.detail_stoney_word).text.takeIf { it == "Shunga" } }
    }

    @Test
    fun aMessageWithoutDataOpensTheStartScreenAndADataOnlyMessageShowsNothing() {
        // A message with no title posts nothing, while a titled message with no data opens the
        // start screen.
        service.onMessageReceived(message(null, "wordID" to "2"))
        assertTrue(notifications.isEmpty())

        service.onMessageReceived(message("News"))
        val opened = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(StartActivity::class.java.name, opened.component!!.className)
    }
}

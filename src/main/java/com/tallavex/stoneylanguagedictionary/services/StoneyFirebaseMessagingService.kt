package com.tallavex.stoneylanguagedictionary.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.StartActivity
import com.tallavex.stoneylanguagedictionary.helper.SessionManager
import com.tallavex.stoneylanguagedictionary.viewControllers.WordDetailActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random

class StoneyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * User notification settings belong to this channel ID, so changing it starts a fresh
         * channel with default settings.
         */
        private const val NOTIFICATION_CHANNEL_ID = "stoney_channel_id_1"
        private const val CURRENT_WORD_ID = "currentWordId"
    }

    /**
     * This function runs whenever a data + notification payload message is received
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("**** MESSAGE", "From ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("**** MDATA", "Message data payload: ${remoteMessage.data}")
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d("**** NOTI", "Message Notification Body: ${it.body}")
        }

        displayNotification(remoteMessage)
    }

    /**
     * Intercept token generation and store it in the session for later reference
     */

    override fun onNewToken(appToken: String) {
        super.onNewToken(appToken)

        val sessionManager = SessionManager(applicationContext)

        Log.d("**** APPTOKEN", appToken)

        /**
         * see if our current app token is different from the previous one stored
         * if so, send the new one to the server
         */
        if (appToken != sessionManager.appToken) {

            sessionManager.appToken = appToken
            // flag the new app token to be sent to the server
            sessionManager.shouldSendAppToken = true
        }
    }


    /**
     * push a notification to the user
     */
    private fun displayNotification(remoteNotification: RemoteMessage) {

        // Data-only messages show nothing; they are only logged above.
        val notification = remoteNotification.notification ?: return

        val message = notification.body

        val title = notification.title

        val intent = when {
            // Any non-empty data payload opens the word screen; if it has no "wordID" key, the
            // extra is a null String.
            remoteNotification.data.isNotEmpty() -> {
                val messageWordID = remoteNotification.data["wordID"]

                val wordDetailActivityIntent = Intent(this, WordDetailActivity::class.java)
                wordDetailActivityIntent.putExtra(CURRENT_WORD_ID, messageWordID)
                wordDetailActivityIntent
            }
            else -> Intent(this, StartActivity::class.java)
        }


        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val notificationStyle = NotificationCompat.BigTextStyle()

        notificationStyle.bigText(message)
        notificationStyle.setBigContentTitle(title)

        // For the specific notification
        val notificationID = generateRandomNumber()

        // The cast needs ic_launcher to be a bitmap resource; a vector or adaptive icon would
        // throw here.
        val iconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_launcher) as BitmapDrawable

        val largeIcon = iconDrawable.bitmap

        // Reusing notificationID as the request code keeps each PendingIntent separate, so one
        // notification's extras don't overwrite another's.
        val pendingIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).apply {
            setSmallIcon(R.drawable.ic_stat_name)
            color = resources.getColor(R.color.logoBgColor)
            setLargeIcon(largeIcon)
            setContentTitle(title)
            setContentText(message)
            setAutoCancel(true)
            setSound(defaultSound)
            setStyle(notificationStyle)
            // The pattern is wait 1000 ms, vibrate 1000 ms, pause 1000 ms.
            setVibrate(longArrayOf(1000, 1000, 1000))
            priority = NotificationCompat.PRIORITY_MAX
            setContentIntent(pendingIntent)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Check to see if the user is running Android's OREO version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Build the channel to add to the notification
            val androidChannel = NotificationChannel( NOTIFICATION_CHANNEL_ID, "Notification Channel", NotificationManager.IMPORTANCE_HIGH)

            // registers the channel ID
            notificationManager.createNotificationChannel(androidChannel)
        }
        notificationManager.notify(notificationID, notificationBuilder.build())
    }

    /**
     * obtain a random number to help us set unique notification IDs, so they don't overwrite
     * one another
     */
    private fun generateRandomNumber(): Int {
        val rand = Random()
        // nextInt(8999) gives 0..8998, so IDs run from 1000 to 9998.
        return rand.nextInt(9999 - 1000) + 1000
    }
}

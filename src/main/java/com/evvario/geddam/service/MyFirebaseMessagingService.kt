/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed registration token is stored through
 * SessionManager, and each incoming message becomes a local notification. onMessageReceived takes
 * a title and body from the data map and the notification payload and passes them to
 * sendNotification. sendNotification builds a notification that opens OnTripRecievedActivity when
 * tapped, plays a bundled sound and is posted on channel "123". On Android O and later it creates
 * that channel first.
 */
package com.evvario.geddam.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evvario.geddam.R
import com.evvario.geddam.helpers.SessionManager
import com.evvario.geddam.ui.OnTripRecievedActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {
    val TAG = "FirebaseMessagingService"

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.e("newToken", token!!)
        val sessionManager = SessionManager(applicationContext)
        // updating shared preferences with device token
        sessionManager.putDeviceToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // When the data map has entries, the body falls back to its "message" value only if there
        // is no notification body. The title is empty when the message has no notification
        // payload.
        remoteMessage.data?.let {
            if (!remoteMessage.data.isNullOrEmpty()) {
                val message = remoteMessage.data["message"].orEmpty()
                sendNotification(remoteMessage.notification?.title.orEmpty(), remoteMessage.notification?.body ?: message)
            }
        }

        // Missing title or body fields in the notification payload become empty strings.
        if (remoteMessage.notification != null) {
            sendNotification(remoteMessage.notification?.title.orEmpty(), remoteMessage.notification?.body.orEmpty())
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(title: String, messageBody: String) {
        val context: Context = this
        val intent = Intent(context, OnTripRecievedActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_ONE_SHOT)
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // notification plays the bundled tune.
        val defaultSoundUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.geddam_tune)
        val notificationBuilder = NotificationCompat.Builder(context, "123")
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setSound(defaultSoundUri)
            .setAutoCancel(false)
            .setContentIntent(pendingIntent)
        val notificationManager =  getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel id must match the "123" given to the builder. Creating a channel whose id
        // already exists does not reset it, so running this for each notification keeps the first
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("123", "channel human readable title",
                NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }
}

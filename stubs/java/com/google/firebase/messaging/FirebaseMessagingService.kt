/*
 * Stand-in for Firebase's messaging client (com.google.firebase.messaging): its pushes come from
 * Google's servers through Google Play services, which can't be had here, so the host that stands
 * for them (a test) hands a RemoteMessage to onMessageReceived.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Nothing calls this here, unlike Firebase.
     */
    open fun onNewToken(token: String?) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
}

/*
 * Stand-in for Firebase's FirebaseInstanceIdService (see FirebaseInstanceId.kt).
 */
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {
    /**
     * Nothing in this stub ever calls onTokenRefresh, whereas Firebase's service calls it when the
     * token is refreshed.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onTokenRefresh() {}
}

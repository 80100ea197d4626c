/*
 * Stand-in for Firebase's instance ID client (com.google.firebase.iid): the served one gets its
 * token from Google's servers through Google Play services, which can't be had here. This one makes
 * the install's token on the device and keeps it.
 */
package com.google.firebase.iid

import android.app.AppGlobals
import android.content.Context
import java.util.UUID

class FirebaseInstanceId private constructor(private val context: Context) {

    /**
     * Never null here, unlike Firebase, whose token can be null before it is fetched.
     */
    val token: String?
        get() {
            val prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
            return prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
        }

    companion object {
        /**
         * The served client finds the app through its start-up provider; this one asks the framework.
         */
        @JvmStatic
        fun getInstance() = FirebaseInstanceId(AppGlobals.getInitialApplication())
    }
}

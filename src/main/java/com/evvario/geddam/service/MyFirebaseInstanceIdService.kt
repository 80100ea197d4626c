/*
 * Writes the Firebase instance ID token to the debug log each time it refreshes; the token is
 * neither stored nor sent.
 */
package com.evvario.geddam.service

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {
    val TAG ="PushNotifService"

    lateinit var name: String

    override fun onTokenRefresh() {
        val token = FirebaseInstanceId.getInstance().token
        Log.d(TAG, "Token perangkat ini: $token")
    }

}

/*
 * Stand-in for Firebase's start-up provider (see FirebaseInstanceId.kt): the app's manifest
 * declares it, so it hands the application context to the Firebase stand-ins before any screen.
 */
package com.google.firebase.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import com.google.firebase.iid.FirebaseInstanceId

class FirebaseInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        FirebaseInstanceId.appContext = context!!.applicationContext
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

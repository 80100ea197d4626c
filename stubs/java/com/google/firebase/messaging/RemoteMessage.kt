/*
 * Stand-in for Firebase's RemoteMessage (see FirebaseMessagingService.kt): a push's data and its
 * notification's title and body.
 */
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}

/*
 * Receives Firebase Cloud Messaging messages and only logs them: always the sender, then the data
 * map when it is non-empty, and the notification body when a notification part exists.
 */
package ru.telvolin.mtscashback.services

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class NotificationFirebaseService : FirebaseMessagingService() {

    private val TAG = NotificationFirebaseService::class.java.simpleName

    override fun onMessageReceived(message: RemoteMessage?) {
        Log.d(TAG, "From: " + message!!.from)

        if (message.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + message.data)
        }

        if (message.notification != null) {
            Log.d(TAG, "Message Notification Body: " + message.notification!!.body)
        }
    }
}

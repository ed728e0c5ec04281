/*
 * Receives Firebase instance ID token refresh callbacks, reads the current token from
 * FirebaseInstanceId and logs only whether a token is present.
 */
package ru.telvolin.mtscashback.services

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class IDFirebaseService : FirebaseInstanceIdService() {

    private val TAG = IDFirebaseService::class.java.simpleName

    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token

        // The token value is kept out of the log
        Log.d(TAG, "Refreshed token received: ${refreshedToken != null}")
    }
}

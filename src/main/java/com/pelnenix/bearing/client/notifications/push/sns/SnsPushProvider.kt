/*
 * Implements PushProvider on Firebase: registration fetches the instance ID token asynchronously,
 * and listening starts or stops SnsListenerService. Registration state comes from a shared
 * preference and push state from NotificationSyncHelper. Each method that uses the context does
 * nothing, or returns false, when it is null.
 */
package com.pelnenix.bearing.client.notifications.push.sns

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper
import com.pelnenix.bearing.client.notifications.push.PushProvider
import com.pelnenix.bearing.client.notifications.push.PushTokenCallback
import com.google.firebase.iid.FirebaseInstanceId

class SnsPushProvider(private val context: Context?) : PushProvider {

    override fun register(callback: PushTokenCallback) {
        context?.let {
            val fbiid = FirebaseInstanceId.getInstance()

            // The callback runs only on success, so a failed token fetch never calls back.
            fbiid.instanceId.addOnSuccessListener { result ->
                callback?.onTokenReady(result.token)
            }
        }
    }

    override fun startListening() {
        context?.let {
            context.startService(Intent(context, SnsListenerService::class.java))
        }
    }

    override fun stopListening() {
        context?.let {
            context.stopService(Intent(context, SnsListenerService::class.java))
        }
    }

    override fun isRegistered(): Boolean {
        var result = false
        context?.let {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            // Defaults to false when the key was never written.
            result = pref.getBoolean("registrationComplete", false)
        }
        return result
    }

    override fun isPushEnabled(): Boolean {
        // Unlike the other methods, this check does not depend on the context.
        return NotificationSyncHelper.isPushEnabled()
    }
}

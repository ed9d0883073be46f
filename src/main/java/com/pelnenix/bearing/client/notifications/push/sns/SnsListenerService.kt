/*
 * Receives Firebase messaging callbacks and hands them to a PushNotificationManager built on
 * SnsPushProvider and EventPushSubscription. A token refresh triggers onTokenRefreshed, and an
 * incoming message has its data map flattened into a Bundle and passed to onPushReceived.
 */
package com.pelnenix.bearing.client.notifications.push.sns

import android.os.Bundle
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.notifications.push.EventPushSubscription
import com.pelnenix.bearing.client.notifications.push.PushNotificationManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class SnsListenerService : FirebaseMessagingService() {

    override fun onNewToken(s: String) {
        super.onNewToken(s)

        // A new manager is built on each callback, so no state carries over between calls.
        val pushNotificationManager = PushNotificationManager(SnsPushProvider(ApplicationDelegate.getContext()), EventPushSubscription())
        pushNotificationManager.onTokenRefreshed()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val pushNotificationManager = PushNotificationManager(SnsPushProvider(ApplicationDelegate.getContext()), EventPushSubscription())
        val bundle = getDataBundle(remoteMessage.data)

        pushNotificationManager.onPushReceived(bundle)
    }

    /**
     * Only four keys are copied, and every other key is dropped; a key missing from the map is
     * stored as a null string.
     */
    fun getDataBundle(data: Map<String, String>): Bundle {
        val bundle = Bundle()
        bundle.putString("event_oid", data["event_oid"])
        bundle.putString("message", data["message"])
        bundle.putString("oid", data["oid"])
        bundle.putString("nx", data["nx"])
        return bundle
    }
}

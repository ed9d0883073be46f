/*
 * Receives the push token once a provider's registration produces it.
 */
package com.pelnenix.bearing.client.notifications.push;

public interface PushTokenCallback {
    void onTokenReady(String token);
}

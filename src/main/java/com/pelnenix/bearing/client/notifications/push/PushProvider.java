/*
 * Abstraction over a push service's registration, listening state and enabled flag.
 */
package com.pelnenix.bearing.client.notifications.push;

public interface PushProvider {
    void register(PushTokenCallback callback);

    boolean isRegistered();

    void startListening();

    void stopListening();

    boolean isPushEnabled();
}

/*
 * Keeps track of which Android Messenger clients get messages for which channels, holds a copy of
 * the current channel subscriptions, and passes subscribe and unsubscribe requests to a PubNub
 * client once one is set. A client registers either globally, with a null or empty channel, or for
 * one channel. getClientsForChannel merges the global list with the matching per-channel client.
 * Each registration is confirmed by sending the client a message with code 115, and the
 * registration is undone if that send throws RemoteException. Only the subscription-map methods
 * are synchronized.
 */
package com.pelnenix.bearing.client.eventguide.messaging.model;

import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.util.CCLogger;
import com.pubnub.api.PubNub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintains the state and operations for keeping track of clients.
 */
public class MessagingServiceModel {
    private static final String TAG = "MessagingServiceModel";

    /**
     * One Messenger per channel key; a later registration for the same channel replaces the
     * earlier one.
     */
    private final Map<String, Messenger> filteredClients = new HashMap<>();
    /**
     * Clients that get every channel's messages; registerClient(String, Messenger) keeps
     * duplicates out.
     */
    private final List<Messenger> globalClients = new ArrayList<>();
    private final Map<String, MessagingChannel> currentSubscriptions = new HashMap<>();
    @Nullable
    private Messenger controlChannel;
    @Nullable
    private PubNub pubnub;

    /** @return the client that started PubNub, which gets the new subscriptions */
    @Nullable
    public Messenger getControlChannel() {
        return controlChannel;
    }

    public void setControlChannel(@Nullable Messenger controlChannel) {
        this.controlChannel = controlChannel;
    }

    /** The PubNub client that (un)subscribes the channels. */
    public void setPubNub(@Nullable PubNub pubnub) {
        this.pubnub = pubnub;
    }

    public void subscribeToChannel(String channel) {
        // Does nothing without a PubNub client, and skips channels PubNub already lists, so
        // repeated calls don't subscribe twice.
        if (pubnub != null && !pubnub.getSubscribedChannels().contains(channel)) {
            pubnub.subscribe().channels(Collections.singletonList(channel)).execute();
        }
    }

    public void unsubscribeFromChannel(String channel) {
        // Unlike subscribeToChannel, this doesn't check whether the channel is currently
        // subscribed.
        if (pubnub != null) {
            pubnub.unsubscribe().channels(Collections.singletonList(channel)).execute();
        }
    }

    public synchronized void setCurrentSubscriptions(Map<String, MessagingChannel> channels) {
        // Replaces the whole map rather than merging, so channels absent from the argument are
        // dropped.
        currentSubscriptions.clear();
        currentSubscriptions.putAll(channels);
    }

    @NonNull
    public synchronized Map<String, MessagingChannel> getCurrentSubscriptions() {
        // Returns a copy, so callers can iterate it or change it without holding the lock or
        // touching this model.
        return new HashMap<>(currentSubscriptions);
    }

    @NonNull
    public List<Messenger> getClientsForChannel(@Nullable String channel) {
        List<Messenger> clients = new ArrayList<>();
        if (!globalClients.isEmpty()) {
            clients.addAll(globalClients);
        }
        // For example, with globals [A] and per-channel {x: B, y: C}, channel "x" yields [A, B]
        // and null yields A plus B and C, in HashMap order.
        if (channel != null) {
            // there should only be one client listening for each channel - see registerClient(String, Messenger)
            Messenger channelClient = filteredClients.get(channel);
            if (channelClient != null) {
                clients.add(channelClient);
            }
        } else {
            clients.addAll(filteredClients.values());
        }
        return clients;
    }

    public void registerClient(List<String> channels, @Nullable Messenger client) {
        for (String channel : channels) {
            // A null client is skipped. Each channel gets its own confirmation, and a failed send
            // unregisters only that channel.
            if (client != null) {
                filteredClients.put(channel, client);
                // confirm registration with remote (115 = register success)
                try {
                    client.send(android.os.Message.obtain(null, 115, channel));
                } catch (RemoteException e) {
                    CCLogger.error(TAG, "registerClient", "Unable to send register success to to remote client.", e);
                    unregisterClient(channel, client);
                }
            }
        }
    }

    public void registerClient(@Nullable String channel, Messenger client) {
        // TextUtils.isEmpty treats both null and "" as a global registration.
        if (TextUtils.isEmpty(channel)) {
            if (!globalClients.contains(client)) {
                globalClients.add(client);
            }
        } else {
            Messenger existingClient = filteredClients.remove(channel);
            // Warns only when a different instance is displaced; re-registering the same client is
            // silent.
            if (existingClient != null && existingClient != client) {
                CCLogger.warn(TAG, "registerClient: ", "replacing client for channel=" + channel);
            }
            filteredClients.put(channel, client);
        }

        // confirm registration with remote (115 = register success)
        try {
            // The confirmation carries what=115 and the channel as obj, which is null or empty for
            // global clients.
            client.send(android.os.Message.obtain(null,
                    115, channel));
        } catch (RemoteException e) {
            CCLogger.error(TAG, "registerClient", "Unable to send register success to to remote client.", e);
            unregisterClient(channel, client);
        }
    }

    public boolean unregisterClient(@Nullable String channel, Messenger client) {
        boolean result = globalClients.remove(client);
        final Messenger filteredClient = filteredClients.get(channel);
        // Identity comparison: a different client registered for this channel stays registered.
        if (filteredClient == client) {
            result = result || filteredClients.remove(channel) != null;
        }
        return result;
    }

    public void clearClients() {
        // Subscriptions, the control channel and the PubNub client are left as they are.
        filteredClients.clear();
        globalClients.clear();
    }
}

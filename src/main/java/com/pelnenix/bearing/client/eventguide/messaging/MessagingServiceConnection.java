/*
 * Connects a screen to MessagingService through two Android Messengers. Each request goes out
 * through send and carries a reply Messenger whose Handler runs on the main looper, so every
 * answer reaches the listener on the main thread. onServiceConnected stores the service Messenger
 * and runs a pending doAfterConnect action once. Until then, and after onServiceDisconnected, send
 * logs each request and drops it. The owner sets the listener and the pending action; with no
 * listener, replies are consumed and discarded.
 */
package com.pelnenix.bearing.client.eventguide.messaging;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.eventguide.messaging.model.FilterMessage;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.util.CCLogger;

/**
 * A screen's connection to the {@link MessagingService}: sends it the screen's requests and hands its answers,
 * on the main thread, to the screen's {@link MessagingListener}.
 */
public class MessagingServiceConnection implements ServiceConnection {

    private static final String TAG = MessagingServiceConnection.class.getSimpleName();

    /** What the service answers. */
    public interface MessagingListener {
        void handleRegisterSuccess(MessagingServiceConnection connection, Message msg);

        void handleFetchHistory(boolean success, MessagingServiceConnection connection, Message msg);

        void handleReceiveMessage(MessagingServiceConnection connection, Message msg);

        void handlePubnubNotReady(MessagingServiceConnection connection);

        void handlePubnubStarted(MessagingServiceConnection connection);
    }

    /**
     * The Handler is built on the main looper, so handle runs on the UI thread whatever thread the
     * service answers from. This Messenger is set as replyTo on every request so the service can
     * answer this connection.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper(), this::handle));
    @Nullable
    private Messenger service;
    @Nullable
    private MessagingListener listener;
    @Nullable
    private Runnable doAfterConnect;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Wrapping the binder gives a Messenger that sends into the service's Handler; isConnected
        // and send both rely on this field being non-null.
        service = new Messenger(binder);
        if (doAfterConnect != null) {
            // The pending action is cleared before it runs, so it runs at most once per
            // setDoAfterConnect and a later reconnect does not repeat it. The action may call
            // send, which now sees the service.
            Runnable run = doAfterConnect;
            doAfterConnect = null;
            run.run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // From here until the next onServiceConnected, send drops every request; an action set
        // meanwhile with setDoAfterConnect waits for that reconnection.
        service = null;
    }

    public boolean isConnected() {
        return service != null;
    }

    /** Runs once the service is connected. */
    public void setDoAfterConnect(@Nullable Runnable doAfterConnect) {
        // Only stores the action, replacing any earlier one. If the service is already connected,
        // the action waits for the next onServiceConnected, so a caller that is already connected
        // runs it itself, as SendMessageFragment does.
        this.doAfterConnect = doAfterConnect;
    }

    public void setListener(@Nullable MessagingListener listener) {
        this.listener = listener;
    }

    public void startPubnub() {
        send(MessagingService.START_PUBNUB, null);
    }

    public void registerClientAllChannels() {
        // Uses the same request code as registerClient, but the payload has no channel.
        send(MessagingService.REGISTER_CLIENT, null);
    }

    /** Gets the channel's messages as they come (the service subscribes to it). */
    public void registerClient(String channel) {
        send(MessagingService.REGISTER_CLIENT, channel);
    }

    public void unregisterClientAllChannels() {
        send(MessagingService.UNREGISTER_CLIENT, null);
    }

    /** Fetches the last message of every channel. */
    public void fetchLastMessageHistories() {
        send(MessagingService.FETCH_HISTORY, null);
    }

    /**
     * @param filterType see {@link com.pelnenix.bearing.client.eventguide.messaging.filter.MessageHistoryFilterFactory#filterFromType}
     */
    public void fetchHistory(String channel, int filterType) {
        // Uses the same FETCH_HISTORY code as fetchLastMessageHistories; only this FilterMessage
        // payload, carrying the channel and filter type, sets it apart.
        FilterMessage filter = new FilterMessage();
        filter.channel = channel;
        filter.filterType = filterType;
        send(MessagingService.FETCH_HISTORY, filter);
    }

    public void publish(com.pelnenix.bearing.client.eventguide.messaging.model.Message message) {
        send(MessagingService.PUBLISH, message);
    }

    private void send(int what, @Nullable Object obj) {
        // Nothing is queued: a request made before the connection or after a disconnect is lost
        // with only a warning. Callers that must wait use setDoAfterConnect.
        if (service == null) {
            CCLogger.warn(TAG, "send", "Not connected to the messaging service, dropping request " + what);
            return;
        }
        // Message.obtain takes a pooled Message with the request code in what and the payload in
        // obj.
        Message message = Message.obtain(null, what, obj);
        message.replyTo = client;
        try {
            service.send(message);
        } catch (RemoteException e) {
            // A RemoteException is logged and the request is dropped; nothing is retried.
            CCLogger.error(TAG, "send", "Unable to reach the messaging service.", e);
        }
    }

    private boolean handle(Message msg) {
        // Returning true marks the reply handled even with no listener, so replies that arrive
        // before setListener, or after it is cleared, are dropped.
        if (listener == null) {
            return true;
        }
        switch (msg.what) {
            case 115:
                listener.handleRegisterSuccess(this, msg);
                break;
            case 109:
                listener.handleReceiveMessage(this, msg);
                break;
            case MessagingService.HISTORY:
            case MessagingService.HISTORY_FAILED:
                // HISTORY and HISTORY_FAILED share one callback; success is true only for HISTORY.
                listener.handleFetchHistory(msg.what == MessagingService.HISTORY, this, msg);
                break;
            case MessagingService.PUBNUB_STARTED:
                listener.handlePubnubStarted(this);
                break;
            case MessagingService.PUBNUB_NOT_READY:
                listener.handlePubnubNotReady(this);
                break;
            // Other codes are ignored but still reported as handled.
            default:
                break;
        }
        return true;
    }
}

package com.pelnenix.bearing.client.eventguide.messaging.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingCredentials;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions;
import com.pelnenix.bearing.client.eventguide.messaging.api.SRAMessagingPing;
import com.pelnenix.bearing.client.eventguide.messaging.api.SRAMessagingSubscribe;
import com.pelnenix.bearing.client.eventguide.messaging.callback.SubPnCallback;
import com.pelnenix.bearing.client.eventguide.messaging.filter.MessageHistoryFilterFactory;
import com.pelnenix.bearing.client.eventguide.messaging.model.FilterMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.HistoryMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessagingServiceModel;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;
import com.pubnub.api.enums.PNReconnectionPolicy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The direct messages' PubNub client, bound by the messaging screens ({@link
 * com.pelnenix.bearing.client.eventguide.messaging.MessagingServiceConnection}). Clients send it {@code android.os.Message}s
 * (their {@code replyTo} gets the answers), handled in order on a worker thread:
 * <ul>
 * <li>{@link #START_PUBNUB}: pings the message server, gets the user's credentials and channels, and subscribes PubNub
 * (reached through the {@code <chat>} host) to the user's targeted channel and channels not blocked by the user;
 * answers {@link #PUBNUB_STARTED}, or {@link #PUBNUB_NOT_READY} for a user not logged in or without messaging</li>
 * <li>{@link #REGISTER_CLIENT} (obj: a channel, which is subscribed, or null for all): the client gets the channels'
 * messages ({@code 109}); acknowledged with {@code 115}. {@link #UNREGISTER_CLIENT} undoes it</li>
 * <li>{@link #FETCH_HISTORY} (obj: a {@link FilterMessage}, or null for the last message of every channel): answers
 * {@link #HISTORY} with a {@link HistoryMessage} per channel (obj null when there is none), or {@link #HISTORY_FAILED}</li>
 * <li>{@link #PUBLISH} (obj: a {@link Message}): publishes it on its channel; while the server can't be reached the
 * message is held and sent again every few seconds</li>
 * </ul>
 */
public class MessagingService extends Service {

    private static final String TAG = MessagingService.class.getSimpleName();

    public static final int START_PUBNUB = 100;
    public static final int REGISTER_CLIENT = 101;
    public static final int UNREGISTER_CLIENT = 102;
    public static final int FETCH_HISTORY = 103;
    public static final int PUBLISH = 104;
    public static final int PUBNUB_STARTED = 110;
    public static final int PUBNUB_NOT_READY = 111;
    public static final int HISTORY = 112;
    public static final int HISTORY_FAILED = 113;
    public static final int NEW_SUBSCRIPTIONS = 114;

    private static final int RETRY_SECONDS = 3;

    /** Gets each message PubNub delivers. */
    public interface IOnMessageReceived {
        void onMessageReceived(Message message, String channel);
    }

    private final MessagingServiceModel model = new MessagingServiceModel();
    /**
     * One thread runs every request and retry in arrival order. Only this thread touches model,
     * held, retrying and pubnub outside onDestroy, so they need no locks.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private final List<Message> held = new ArrayList<>();
    /**
     * This Handler only hands work to the worker, because the PubNub and server calls block and
     * must stay off the main thread.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        // The fields are copied out because the Looper recycles the android.os.Message once this
        // callback returns.
        final int what = msg.what;
        final Object obj = msg.obj;
        final Messenger replyTo = msg.replyTo;
        worker.execute(() -> handle(what, obj, replyTo));
        return true;
    }));
    @Nullable
    private PubNub pubnub;
    /**
     * True while a retry of flush is scheduled, so that at most one is pending at a time.
     */
    private boolean retrying;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Drops queued requests and any pending retry. Messages still in held are lost with the
        // service.
        worker.shutdownNow();
        if (pubnub != null) {
            pubnub.forceDestroy();
        }
        super.onDestroy();
    }

    private void handle(int what, Object obj, Messenger replyTo) {
        switch (what) {
            case START_PUBNUB:
                // Messages published before PubNub existed are sent here, right after the start
                // answer.
                reply(replyTo, start(replyTo) ? PUBNUB_STARTED : PUBNUB_NOT_READY, null);
                flush();
                break;
            case REGISTER_CLIENT:
                // A channel name is subscribed before it is registered. Any other obj registers
                // the client for the channels of the current subscriptions.
                if (obj instanceof String) {
                    model.subscribeToChannel((String) obj);
                    model.registerClient((String) obj, replyTo);
                } else {
                    model.registerClient(new ArrayList<>(model.getCurrentSubscriptions().keySet()), replyTo);
                }
                break;
            case UNREGISTER_CLIENT:
                // The client is removed from every current channel first, then from the named
                // channel or with null when none was given.
                for (String channel : model.getCurrentSubscriptions().keySet()) {
                    model.unregisterClient(channel, replyTo);
                }
                model.unregisterClient(obj instanceof String ? (String) obj : null, replyTo);
                break;
            case FETCH_HISTORY:
                // obj must be a FilterMessage or null; any other type throws ClassCastException on
                // the worker.
                fetch((FilterMessage) obj, replyTo);
                break;
            case PUBLISH:
                // Queued before sending so that an unreachable server keeps the message and its
                // order.
                held.add((Message) obj);
                flush();
                break;
            default:
                CCLogger.warn(TAG, "handle", "Unknown request " + what);
        }
    }

    /** Brings the user's subscriptions from the message server and subscribes PubNub to them. */
    private boolean start(Messenger control) {
        // The control channel is set even when the start fails.
        model.setControlChannel(control);
        SRAMessagingSubscribe subscribe = new SRAMessagingSubscribe();
        // The checks run in order, so nothing is pinged or requested for a user who is not logged
        // in. Any failure leaves PubNub as it was.
        if (!AuthenticationHelper.isAuthenticated() || !SRAMessagingPing.pingNowDangerously().success
                || subscribe.responseForSendSynchronous().successCount == 0) {
            return false;
        }
        MessagingSubscriptions subscriptions = subscribe.getSubscriptions();
        String me = User.getInstance().getOid();
        // The uuid is the user's oid, so a new client is built only on the first start or when the
        // user changed. The old client is destroyed first so its listener and subscriptions stop.
        if (pubnub == null || !me.equals(pubnub.getConfiguration().getUuid())) {
            if (pubnub != null) {
                pubnub.forceDestroy();
            }
            pubnub = new PubNub(configuration(subscriptions.getCredentials(), me));
            pubnub.addListener(new SubPnCallback(model, this::onMessageReceived, control));
            model.setPubNub(pubnub);
            // The targeted channel is subscribed only when a client is built; later starts keep
            // it.
            model.subscribeToChannel(subscriptions.getTargetedChannel());
        }
        // The channel list is replaced on every start. Blocked channels stay in it and are
        // registered by a null REGISTER_CLIENT, but they are not subscribed.
        model.setCurrentSubscriptions(subscriptions.getChannels());
        for (MessagingChannel channel : subscriptions.getChannels().values()) {
            if (!channel.isBlockedBy(me)) {
                model.subscribeToChannel(channel.getName());
            }
        }
        return true;
    }

    /** PubNub's settings: the user's keys, and the {@code <chat>} host of the app's host settings as its origin. */
    private static PNConfiguration configuration(MessagingCredentials credentials, String uuid) {
        // The origin is the authority (host and port) of the substituted host URL. The connection
        // is TLS only for an https scheme; any other scheme connects in plain text.
        Uri chat = Uri.parse(HostProviderManager.getProvider().substituteHost("<chat>"));
        PNConfiguration configuration = new PNConfiguration();
        configuration.setSubscribeKey(credentials.getSubscribeKey());
        configuration.setPublishKey(credentials.getPublishKey());
        configuration.setAuthKey(credentials.getAuthKey());
        configuration.setUuid(uuid);
        configuration.setOrigin(chat.getEncodedAuthority());
        configuration.setSecure("https".equals(chat.getScheme()));
        // PubNub reconnects on its own after the connection drops.
        configuration.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
        return configuration;
    }

    private void fetch(@Nullable FilterMessage filter, Messenger replyTo) {
        if (pubnub == null) {
            reply(replyTo, HISTORY_FAILED, "PubNub is not started");
            return;
        }
        // Channels come from the stored subscriptions, not from the model.
        Map<String, MessagingChannel> known = new MessagingSubscriptions().readChannels();
        Collection<MessagingChannel> channels = new ArrayList<>(known.values());
        // With no filter, every stored channel is fetched with type 2.
        int filterType = 2;
        if (filter != null) {
            MessagingChannel channel = known.get(filter.channel);
            channels.clear();
            // A channel that is not stored is built from its name and the selected event.
            channels.add(channel != null ? channel : new MessagingChannel(filter.channel, Event.getSelectedEventOid(), null));
            filterType = filter.filterType;
        }
        // With no channels, a single HISTORY with a null obj is the whole answer.
        if (channels.isEmpty()) {
            reply(replyTo, HISTORY, null);
        }
        for (MessagingChannel channel : channels) {
            try {
                HistoryMessage history = new HistoryMessage();
                history.messageChannel = channel;
                history.history = new MessageHistory(channel.getName(),
                        MessageHistoryFilterFactory.filterFromType(channel, filterType).history(pubnub).sync());
                // Each channel is answered separately with HISTORY or HISTORY_FAILED. A failing
                // channel does not stop the rest, and totalChannels tells how many answers to
                // expect.
                history.totalChannels = channels.size();
                history.filterType = filterType;
                reply(replyTo, HISTORY, history);
            } catch (PubNubException e) {
                CCLogger.warn(TAG, "fetch", "Unable to fetch the history of " + channel.getName() + " - " + e.getMessage());
                reply(replyTo, HISTORY_FAILED, e.getMessage());
            }
        }
    }

    /** Publishes the held messages in order; what can't be sent now is tried again later. */
    private void flush() {
        Iterator<Message> messages = held.iterator();
        // While PubNub is not started nothing is sent, but the retry below still runs every
        // RETRY_SECONDS.
        while (pubnub != null && messages.hasNext()) {
            Message message = messages.next();
            try {
                pubnub.publish().channel(message.getChannel()).message(message).sync();
                messages.remove();
            } catch (PubNubException e) {
                int status = e.getStatusCode();
                // A 4xx other than 429 is a refusal of this message, so retrying cannot help and
                // the next message is tried. A 429, a 5xx or no status stops the loop so the order
                // is kept.
                if (status >= 400 && status < 500 && status != 429) {
                    CCLogger.warn(TAG, "flush", "Dropping a message the server refused - " + e.getMessage());
                    messages.remove();
                    continue;
                }
                CCLogger.warn(TAG, "flush", "Holding " + held.size() + " message(s) until the server is back - " + e.getMessage());
                break;
            }
        }
        // No retry is scheduled after shutdown, where schedule would throw
        // RejectedExecutionException.
        if (!held.isEmpty() && !retrying && !worker.isShutdown()) {
            retrying = true;
            worker.schedule(() -> {
                // Cleared before flush so that flush can schedule the next retry.
                retrying = false;
                flush();
            }, RETRY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private static void reply(@Nullable Messenger client, int what, @Nullable Object obj) {
        // A request sent without replyTo gets no answer.
        if (client == null) {
            return;
        }
        try {
            client.send(android.os.Message.obtain(null, what, obj));
        } catch (RemoteException e) {
            CCLogger.error(TAG, "reply", "Unable to answer the client.", e);
        }
    }

    /** Tells the screens that a message came, so they show it. */
    private void onMessageReceived(Message message, String channel) {
        // The broadcast carries neither the message nor the channel, so receivers must read them
        // themselves.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnenix.messagingChange"));
    }
}

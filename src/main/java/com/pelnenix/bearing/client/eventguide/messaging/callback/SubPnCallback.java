/*
 * Handles PubNub subscribe events; status and presence do nothing, so all work happens in message.
 * A payload with text becomes a Message that goes first to the service callback and then, as an
 * Android message with what code 109, to each Messenger registered for its channel; clients that
 * fail with RemoteException are dropped from the list. A payload without text is read as a
 * targeted message, and a NEW_CHANNEL one starts a background task that pings the server, fetches
 * fresh subscriptions, reloads the channel file, tells the control client and then subscribes to
 * or unsubscribes from the named channel.
 */
package com.pelnenix.bearing.client.eventguide.messaging.callback;

import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelnenix.bearing.client.eventguide.messaging.api.ApiResponse;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions;
import com.pelnenix.bearing.client.eventguide.messaging.api.SRAMessagingPing;
import com.pelnenix.bearing.client.eventguide.messaging.api.SRAMessagingSubscribe;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessagingServiceModel;
import com.pelnenix.bearing.client.eventguide.messaging.model.TargetedMessage;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class SubPnCallback extends SubscribeCallback {
    static final String TAG = SubPnCallback.class.getSimpleName();

    /**
     * Supplies the per-channel client lists, the control client and the subscribe and unsubscribe
     * operations used below.
     */
    MessagingServiceModel serviceModel;
    MessagingService.IOnMessageReceived onMessageReceivedCallback;
    Messenger client;

    public SubPnCallback(MessagingServiceModel serviceModel, MessagingService.IOnMessageReceived callback, Messenger messenger) {
        this.serviceModel = serviceModel;
        this.onMessageReceivedCallback = callback;
        this.client = messenger;
    }

    @Override
    public void status(PubNub pubnub, PNStatus status) {
    }

    @Override
    public void message(PubNub pubnub, PNMessageResult result) {
        String channelName = result.getChannel();
        Message message;
        try {
            JSONObject jsonObject = new JSONObject(result.getMessage().toString());
            // When the fields arrive nested under a "nameValuePairs" key they are lifted out, so
            // both payload shapes are read the same way.
            if(jsonObject.has("nameValuePairs")) {
                jsonObject = jsonObject.getJSONObject("nameValuePairs");
            }

            // Messages without text are targeted (control) messages
            if (!jsonObject.has("text")) {
                TargetedMessage targetedMessage = new TargetedMessage(jsonObject);

                subscribeToNewMessageChannel(targetedMessage);

                return;
            }

            message = new Message(channelName, jsonObject);

        } catch (JSONException e) {
            // An unparsable payload is logged and dropped before any callback or client sees it.
            CCLogger.error(TAG, "message", "failed to parse json in message", e);
            return;
        }

        // The service callback runs before any client is sent the message.
        onMessageReceivedCallback.onMessageReceived(message, channelName);

        List<Messenger> clients = serviceModel.getClientsForChannel(channelName);
        if (!clients.isEmpty()) {
            // Walking backwards lets remove(i) drop a failed client without shifting entries not
            // yet visited; with three clients, a failure at index 2 removes it and indexes 1 and 0
            // stay valid.
            for (int i = clients.size() -1; i >= 0; i--) {
                Messenger client = clients.get(i);
                try{
                    client.send(android.os.Message.obtain(null, 109, message));
                } catch(RemoteException e) {
                    CCLogger.error(TAG, "message", "Unable to send message to remote client.", e);
                    clients.remove(i);
                }
            }
        }
    }

    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult presence) {
    }

    private void subscribeToNewMessageChannel(TargetedMessage targetedMessage) {
        try {
            // Any other targeted message type is ignored.
            if (targetedMessage.getMessageType() != TargetedMessage.TargetedMessageType.NEW_CHANNEL) {
                return;
            }

            // The cast depends on NEW_CHANNEL messages carrying NewChannelMetadata.
            final TargetedMessage.NewChannelMetadata metadata = (TargetedMessage.NewChannelMetadata) targetedMessage.getMetadata();

            // Runs the blocking network calls off the callback thread and yields the fresh
            // subscriptions, or null when a step fails.
            AsyncTask<TargetedMessage.NewChannelMetadata, Void, MessagingSubscriptions> task = new AsyncTask<TargetedMessage.NewChannelMetadata, Void, MessagingSubscriptions>() {

                @Override
                protected MessagingSubscriptions doInBackground(TargetedMessage.NewChannelMetadata... newChannelMetadatas) {
                    // Ping the message server first so the new channel can be subscribed to.
                    ApiResponse rawResponse = SRAMessagingPing.pingNowDangerously();
                    // If the ping fails, no subscription request is made.
                    if (!rawResponse.success) {
                        CCLogger.error(TAG, "subscribeToNewMessageChannel", "Failed to ping message server", rawResponse.exceptions);
                        return null;
                    }

                    // Retrieve the new channel info
                    SRAMessagingSubscribe subscribe = new SRAMessagingSubscribe();
                    rawResponse = subscribe.responseForSendSynchronous();
                    // Subscriptions are used only when the synchronous request reports at least
                    // one success.
                    MessagingSubscriptions subscriptions = rawResponse.successCount > 0 ? subscribe.getSubscriptions() : null;

                    if (subscriptions != null) {

                        // Reload the channels from disk.
                        subscriptions.readChannels();

                        // Publish the new configuration to any clients
                        client = serviceModel.getControlChannel();
                        if( client != null ) {
                            try {
                                client.send(android.os.Message.obtain(null, MessagingService.NEW_SUBSCRIPTIONS, subscriptions));
                            } catch (RemoteException e) {
                                CCLogger.info(TAG, "presence", "MessagingServiceServer: Failed to send config message for target channel");
                            }
                        }

                        // readChannels has just cleared and refilled this map from disk, so the
                        // lookup sees the stored channels.
                        MessagingChannel channel = subscriptions.getChannels().get(metadata.getChannelName());
                        // A channel missing from the map takes the subscribe branch, so an unknown
                        // channel name is still subscribed to.
                        if (channel != null && channel.isBlockedBy(metadata.getBlockedBy())) {
                            CCLogger.info(TAG, "subscribeToNewMessageChannel", "Channel is blocked, unsubscribing.");
                            serviceModel.unsubscribeFromChannel(channel.getName());
                        }
                        else{
                            CCLogger.info(TAG, "subscribeToNewMessageChannel", "Channel is not blocked, subscribing to channel with name = " + metadata.getChannelName());
                            serviceModel.subscribeToChannel(metadata.getChannelName());
                            // The service model's channel map is replaced only on the subscribe
                            // path, not after an unsubscribe.
                            serviceModel.setCurrentSubscriptions(subscriptions.getChannels());
                        }
                    }

                    return subscriptions;
                }
            };
            if (task instanceof AsyncTask) {
                AsyncTaskInstrumentation.execute(task, metadata);
                return;
            }

            task.execute(metadata);

        } catch (JSONException e) {
            // Errors reading the targeted message are logged, and when they occur no task has been
            // scheduled.
            CCLogger.error(TAG, "subscribeToNewMessageChannel", "Unable to handle targeted message = " + targetedMessage, e);
        }
    }
}

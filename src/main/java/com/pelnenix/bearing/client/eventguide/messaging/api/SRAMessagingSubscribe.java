package com.pelnenix.bearing.client.eventguide.messaging.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;

/**
 * Asks the message server for the signed-in user's messaging credentials, targeted channel and channels
 * ({@code {"results": {"credentials", "targeted_channel_id", "channels"}}}); the channels are written to disk.
 */
public class SRAMessagingSubscribe {

    @Nullable
    private MessagingSubscriptions subscriptions;

    /** Sends the request on the calling thread, which it blocks. */
    @NonNull
    @WorkerThread
    public ApiResponse responseForSendSynchronous() {
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_SUBSCRIBE).toString();
        ApiResponse response = new ApiResponse(CompassHttpClient.getInstance().get(url, null, null).waitForResponse());
        if (response.successCount > 0) {
            subscriptions = new MessagingSubscriptions(response.json);
        }
        return response;
    }

    /** @return the subscriptions of the last successful response, or null */
    @Nullable
    public MessagingSubscriptions getSubscriptions() {
        return subscriptions;
    }
}

package com.pelnenix.bearing.client.eventguide.messaging.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;

import org.json.JSONObject;

/**
 * Tells the message server that the signed-in user is messaging, so it activates them and grants them their
 * channels (a new one included).
 */
public final class SRAMessagingPing {

    private SRAMessagingPing() {
    }

    /** Pings on the calling thread, which it blocks. */
    @NonNull
    @WorkerThread
    public static ApiResponse pingNowDangerously() {
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_PING).toString();
        return new ApiResponse(CompassHttpClient.getInstance().post(url, new JSONObject(), (JSONObject) null).waitForResponse());
    }
}

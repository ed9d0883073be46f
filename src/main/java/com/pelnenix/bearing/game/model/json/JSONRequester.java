package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Defines base JSON request methods that will determine and request url, request JSON object, send JSON object, etc.
 */
public abstract class JSONRequester {

    public static final String TAG = "JSONRequester";

    /**
     * Headers Map used for JSON requests
     */
    private Map<String,String> headers;

    public JSONRequester() {}

    /**
     * Takes a headers and is used to build the request for a JSON at that given location
     * @param headers Headers will be sent to the request when possible
     */
    public JSONRequester(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Builds the URI for the JSON
     * @return URI location of desired JSON
     */
    abstract public String getUrl();

    /**
     * Requests json object using request or returns null of object can't be found
     * @return JSONObject result of request
     */
    @Nullable
    public JSONObject requestJson() {
        return requestJson(null, null);
    }

    /**
     * Requests JSON by using request parameter to send to location in request queue
     * @param request JSONObject to be sent as the request body.
     * @return JSONObject result of request
     */
    @Nullable
    public JSONObject requestJson(@Nullable JSONObject request) {
        return requestJson(request, null);
    }

    /**
     * Requests JSON by using request parameter to send to location in request queue
     * @param method Volley {@code Request.Method} value, e.g. GET, POST, PUT or DELETE.
     *
     * @return JSONObject result of request
     */
    public JSONObject requestJson(@Nullable Integer method) {
        return requestJson(null, method);
    }

    // method is a Volley Request.Method value, or null to use the request's default.
    @Nullable
    public JSONObject requestJson(@Nullable JSONObject request, @Nullable Integer method) {
        final String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            CCLogger.warn(TAG, "requestJson", "Unable to request json - url is not defined.");
        } else if (NetworkAvailabilityCheck.isNetworkAvailable()) {
            // Build a new request future to use while waiting for the network request.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            NetworkQueue.CCJsonObjectRequest jsr;
            if (method != null) {
                // The future serves as both success and error listener, so a failed request
                // surfaces as ExecutionException from get.
                jsr = new NetworkQueue.CCJsonObjectRequest(method, url, request, future, future);
            } else {
                jsr = new NetworkQueue.CCJsonObjectRequest(url, request, future, future);
            }
            // Add headers to request
            if (headers != null && !headers.isEmpty()) {
                jsr.addAllHeaders(headers);
            }
            NetworkQueue.getInstance().addToRequestQueue(jsr);
            // Get the future JSONObject
            try {
                return future.get(30, TimeUnit.SECONDS); // Block here until network request is complete
            } catch (InterruptedException e) {
                CCLogger.error(TAG, "requestJson", "Unable to request json from " + url + " - request was interrupted.", e);
            } catch (ExecutionException e) {
                CCLogger.error(TAG, "requestJson", "Unable to request json from " + url + " - error during execution.", e);
            } catch (TimeoutException e) {
                CCLogger.error(TAG, "requestJson", "Unable to request json from " + url + " - network request timed out after 30 seconds.", e);
            }
        } else {
            // Network is not available, return null
            CCLogger.warn(TAG, "requestJson", "Unable to request json from " + url + " - network is not available.");
        }
        return null;
    }

    /**
     * Gets current player if it already exists. Otherwise if there is a local player associated with the given event oid,
     * it will be loaded. After loading the local player, it will be added to the headers.
     *
     * @param resolver
     * @param eventOid
     * @param headers The http request header data.
     * @return True, if the access token was added to the headers. Otherwise, false.
     */
    protected static boolean setAccessTokenHeader(@NonNull ContentResolver resolver, @NonNull String eventOid, Map<String, String> headers) {
        // Prefers the in-memory current player and falls back to the stored local player for the
        // event. With no player, the header is removed so a shared map does not keep an earlier
        // player's token.
        Player player = Player.getCurrentPlayer();
        if (player == null) {
            player = Player.loadCurrentPlayer(resolver, eventOid);
        }
        if (player == null) {
            headers.remove("Access-Token");
            return false;
        }
        headers.put("Access-Token", player.getAccessToken());
        return true;
    }
}

/*
 * Models a messaging channel as a name, an event oid and its member users, built either from
 * values or from a server JSON reply. The JSON constructor unwraps an optional "results" object
 * and keeps the unwrapped object as raw data, which MessagingSubscriptions writes to disk.
 * fetchByName and create each block on an HTTP call to the channels endpoint and turn a successful
 * reply into a channel through fromResult.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingChannel {
    private static final String TAG = MessagingChannel.class.getSimpleName();

    /**
     * Holds the unwrapped JSON the channel was parsed from; it stays null for channels built with
     * the value constructor.
     */
    private JSONObject data;
    String name;
    final List<MessagingUser> users = new ArrayList<>();
    String eventOid;

    /**
     * The caller's users are added to this channel's own list, so a null list gives a channel with
     * no users.
     */
    public MessagingChannel(String name, String eventOid, @Nullable List<MessagingUser> users) {
        this.name = name;
        this.eventOid = eventOid;
        if (users != null) {
            this.users.addAll(users);
        }


    }

    public MessagingChannel(@NonNull JSONObject result) {
        buildChannelFromResult(result);
    }

    private void buildChannelFromResult(@NonNull JSONObject result) {
        try {
            data = result;

            // Server replies wrapped in "results" and bare channel objects, such as lines read
            // back from disk, parse the same way.
            if (data.has("results")) {
                data = result.getJSONObject("results");
            }
            // "channel_oid" wins over "oid"; when neither key is present the name stays null.
            if (data.has("channel_oid")) {
                name = data.getString("channel_oid");
            } else if (data.has("oid")){
                name = data.getString("oid");
            }
            if(data.has("event_oid")) {
                eventOid = data.getString("event_oid");
            }

            // getJSONArray throws when "users" is absent, so such a channel keeps any name and
            // eventOid already read but has no users, and the error is logged instead of thrown.
            JSONArray jsonArray = data.getJSONArray("users");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonUser = jsonArray.getJSONObject(i);
                if(jsonUser != null) {
                    users.add(new MessagingUser(jsonUser));
                }
            }
        } catch(JSONException e) {
            CCLogger.error(TAG, "buildChannelFromResults", "Unable to build channel, result = " + result, e);
        }
    }

    public String getName() {
        return name;
    }

    @NonNull
    public List<MessagingUser> getUsers() {
        // Returns the live list, so a caller's changes show up in this channel.
        return users;
    }

    /** @return the oids of the channel's users */
    @NonNull
    public List<String> getUserOids() {
        List<String> oids = new ArrayList<>();
        for (MessagingUser user : users) {
            oids.add(user.getOid());
        }
        return oids;
    }

    /**
     * Fetches the channel's metadata from the message server on the calling thread.
     * @return the channel, or null when it is unknown or can't be fetched
     */
    @Nullable
    @WorkerThread
    public static MessagingChannel fetchByName(String name) {
        // The channel name is appended as a path segment, and waitForResponse blocks until the
        // reply arrives.
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_CHANNELS).appendPath(name).toString();
        return fromResult(CompassHttpClient.getInstance().get(url, null, null).waitForResponse());
    }

    /**
     * Opens a conversation of the signed-in user with the users on the message server (which tells them of it), or
     * gets the one they already have, on the calling thread.
     * @return the channel, or null when it can't be made
     */
    @Nullable
    @WorkerThread
    public static MessagingChannel create(@NonNull List<String> userOids) {
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_CHANNELS).toString();
        try {
            // For oids "a" and "b" the body is {"users":["a","b"]}.
            JSONObject body = new JSONObject().put("users", new JSONArray(userOids));
            return fromResult(CompassHttpClient.getInstance().post(url, body, (JSONObject) null).waitForResponse());
        } catch (JSONException e) {
            CCLogger.error(TAG, "create", "Unable to build channel request", e);
            return null;
        }
    }

    @Nullable
    private static MessagingChannel fromResult(HttpResult result) {
        ApiResponse response = new ApiResponse(result);
        // Only a response with a positive successCount is parsed; every other outcome yields null.
        return response.successCount > 0 ? new MessagingChannel(response.json) : null;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * The first user whose oid matches decides the answer: if user "a" has status BLOCKING,
     * isBlockedBy("a") is true, and an oid with no matching user gives false.
     */
    public boolean isBlockedBy(@NonNull String userId) {
        for (MessagingUser user : this.users) {
            if (userId.equals(user.getOid())) {
                return user.getStatus().equals(MessagingUser.Status.BLOCKING);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString()
                + "{ name = " + name
                + ", eventOid = " + eventOid
                + ", users = " + users
                + " }";
    }
}

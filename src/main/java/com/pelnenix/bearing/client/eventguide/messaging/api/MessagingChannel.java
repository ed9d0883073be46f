package com.pelnenix.bearing.client.eventguide.messaging.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingChannel {
    private static final String TAG = MessagingChannel.class.getSimpleName();

    private JSONObject data;
    String name;
    final List<MessagingUser> users = new ArrayList<>();
    String eventOid;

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

            if (data.has("results")) {
                data = result.getJSONObject("results");
            }
            if (data.has("channel_oid")) {
                name = data.getString("channel_oid");
            } else if (data.has("oid")){
                name = data.getString("oid");
            }
            if(data.has("event_oid")) {
                eventOid = data.getString("event_oid");
            }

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
        return users;
    }

    public JSONObject getData() {
        return data;
    }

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

/*
 * Holds the publish, subscribe and auth keys read from a nested "credentials" object when the
 * object is constructed. The keys are read in that order, so a missing subscribe key leaves the
 * publish key set and both later keys null, and the failure is logged rather than thrown.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import androidx.annotation.NonNull;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingCredentials {
    private static final String TAG = MessagingCredentials.class.getSimpleName();

    private String publishKey;
    private String subscribeKey;
    private String authKey;

    public MessagingCredentials(@NonNull JSONObject result) {
        buildCredentialsFromResult(result);
    }

    private void buildCredentialsFromResult(@NonNull JSONObject result) {
        try {
            // getJSONObject throws when "credentials" is absent, which leaves all three keys null.
            JSONObject jsonCredentials = result.getJSONObject("credentials");
            publishKey = jsonCredentials.getString("publish_key");
            subscribeKey = jsonCredentials.getString("subscribe_key");
            authKey = jsonCredentials.getString("auth_key");
        } catch(JSONException e) {
            CCLogger.error(TAG, "buildCredentialsFromJson", "Unable to build credentials, result = " + result);
        }
    }

    public String getPublishKey() {
        return publishKey;
    }

    public String getSubscribeKey() {
        return subscribeKey;
    }

    public String getAuthKey() {
        return authKey;
    }

    @Override
    public String toString() {
        return super.toString()
                + "{ publishKey = " + publishKey
                + ", subscribeKey = " + subscribeKey
                + ", authKey = " + authKey
                + " }";
    }

}

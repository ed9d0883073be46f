/*
 * Holds a push message text and its creation time, built directly, from a notification model, or
 * from JSON, and written back to JSON by toString with keys "msg" and "create" (epoch
 * milliseconds). The JSON constructor reads the same keys toString writes, so a string produced by
 * toString parses back into the same message and time.
 */
package com.pelnenix.bearing.client.notifications.push;

import com.pelnenix.bearing.client.model.EventNotification;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class PushNotification {
    private static final String TAG = "PushNotification";
    private String msg;
    private Date created;

    private static String MSG_KEY = "msg";
    private static String CREATE_KEY = "create";


    public PushNotification(String msg, Date created) {
        this.msg = msg;
        this.created = created;
    }

    /**
     * A missing key or malformed text is logged rather than thrown, and leaves any field not yet
     * set as null; msg is read before created, so a bad "create" value still keeps the message.
     */
    public PushNotification(String notificationJSON) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(notificationJSON);
            this.msg = jsonObject.getString(MSG_KEY);     //throws JSONException
            this.created = new Date(jsonObject.getLong(CREATE_KEY));
        } catch (JSONException e) {
            CCLogger.error(TAG, "Error parsing JSON");
        }
    }

    public PushNotification(EventNotification notification) {
        this.msg = notification.getEventMessage();
        this.created = notification.getCreatedAt();
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(MSG_KEY, msg);
            jsonObject.put(CREATE_KEY, created.getTime());
        } catch (JSONException e) {
            CCLogger.error(TAG, "Error creating JSON object");
        }
        return jsonObject.toString();
    }

    public String getMessage() {
        return this.msg;
    }
}

/*
 * Parses a JSON array in which each element wraps a session under an "activity" key, strips four
 * nested keys from every activity, and hands the rebuilt array as text to the parent streaming
 * deserializer, which saves the rows under the Session table name. A JSON parse error while
 * stripping is logged and makes the call return 0.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncException;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class SessionDeserializer extends StreamingJsonDeserializer {

    private static final String TAG = SessionDeserializer.class.getSimpleName();

    public SessionDeserializer() {
        // Binds this deserializer to the "activities" table that Session rows live in.
        super(Session.TABLE_NAME);
    }

    @Override
    public long deserializeAndSaveObjects(String objectJson) throws SyncException, DatabaseException {
        try {
            final JSONArray strippedJsonArray = getStrippedArray(objectJson);
            long sessionAffected = super.deserializeAndSaveObjects(JSONArrayInstrumentation.toString(strippedJsonArray));
            return sessionAffected;
        } catch (JSONException ex) {
            // Any element that fails to parse aborts the whole batch. The parent is never called,
            // so nothing from this payload is saved.
            CCLogger.warn(TAG, "Unable to parse json from " + objectJson);
        }

        return 0;
    }

    private JSONArray getStrippedArray(String objectJson) throws JSONException {
        final JSONArray allJsonArray = new JSONArray(objectJson);
        JSONArray strippedJsonArray = new JSONArray();
        for (int i = 0; i < allJsonArray.length(); i++) {
            final JSONObject eachJsonObject = allJsonArray.getJSONObject(i);
            // getJSONObject throws JSONException when "activity" is absent or not an object. That
            // exception reaches the catch in deserializeAndSaveObjects.
            final JSONObject activity = eachJsonObject.getJSONObject("activity");
            if (activity.has("oeg_related_activities")) {
                activity.remove("oeg_related_activities");
            }
            if (activity.has("entity_policies")) {
                activity.remove("entity_policies");
            }
            if (activity.has("parent_entity_policies")) {
                activity.remove("parent_entity_policies");
            }

            if(activity.has("subsessions")) {
                activity.remove("subsessions");
            }

            // The activity is put into a new wrapper object. Any sibling keys beside "activity" in
            // the incoming element are therefore dropped before saving.
            JSONObject newWrappedJsonObject = new JSONObject();
            newWrappedJsonObject.put("activity", activity);
            strippedJsonArray.put(newWrappedJsonObject);
        }

        return strippedJsonArray;
    }
}

package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncException;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A deserializer for People who's JSON is in the format of:
 *
 * "items": [
 *    {
 *          "updated_by": "B",
 *          "activity_level": 0,
 *          "person": {
 *          },
 *          .... // removes presenting_activities section
 *    }
 * ]
 */
@Instrumented
public class PersonDeserializer extends StreamingJsonDeserializer {

    private static final String TAG = PersonDeserializer.class.getSimpleName();

    public PersonDeserializer() {
        //call super constructor passing the name of the items array the JSON
        super("people");
    }

    /**
     * Before the streaming base sees the payload, each element is cut down to its "person" object.
     * If any element fails to parse, a warning is logged and 0 is returned without calling the
     * base deserializer, so none of the batch is saved.
     */
    @Override
    public long deserializeAndSaveObjects(String json) throws SyncException, DatabaseException {
        try {
            JSONArray strippedObjects = getStrippedArray(json);
            json = !(strippedObjects instanceof JSONArray) ? strippedObjects.toString() : JSONArrayInstrumentation.toString((JSONArray) strippedObjects);
        } catch (JSONException e) {
            CCLogger.warn(TAG, "Unable to parse json from " + json);
            return 0;
        }

        return super.deserializeAndSaveObjects(json);
    }

    /*
    Goal: Given the JSON:

    {
       "items" :  [
            {
                "updated_by": "B",
                "activity_level": 0,
                "person": {
                    ...,
                    ...
                },
                "presenting_activities": [],
                "activity_oid": "W7SG7M2XKECH",
                "staff_list": []
            }
        ]
    }

    strip out the "presenting_activities" array so that we have JSON that models:

    {
        "items": [
            {
                "person": {
                    ...,
                    ...
                }
             }
        ]
    }
     */
    private JSONArray getStrippedArray(String json) throws JSONException {
        // The payload must be a JSON array whose elements are objects that each hold a "person"
        // object. One element that breaks this throws JSONException for the whole batch. Wrapper
        // fields such as updated_by and activity_oid are not carried over.
        JSONArray obj = new JSONArray();

        JSONArray originalObj = new JSONArray(json);
        for (int i = 0; i < originalObj.length(); i++) {
            JSONObject personWrapper = originalObj.getJSONObject(i);
            JSONObject personObj = personWrapper.getJSONObject("person");

            // The key is removed from inside the person object, not from the wrapper.
            if (personObj.has("presenting_activities")) {
                personObj.remove("presenting_activities");
            }

            // A new wrapper holding only "person" replaces the original element.
            JSONObject newRoot = new JSONObject();
            newRoot.put("person", personObj);

            obj.put(newRoot);
        }
        return obj;
    }
}

package com.pelnenix.util;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public abstract class JSONHelper {
    private static final String TAG = JSONHelper.class.getSimpleName();

    /**
     * Converts a ContentValues object into a JSONObject
     *
     * @param contentValues A ContentValues data from to be parsed
     * @return A JSONObject representation of the contentValues
     */
    public static JSONObject contentValueToJSONObject(ContentValues contentValues) {
        // Null in, null out.
        if (contentValues == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            try {
                // An entry that JSONObject rejects, such as a NaN or infinite number, is logged
                // and skipped. The result can then hold fewer keys than the input.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                CCLogger.error(String.format("%s:contentValueToJSONObject failed to parse entry value. %s", JSONHelper.class.getSimpleName(), e));
            }
        }

        return jsonObject;
    }

    /**
     * This is a convenience method to parse two json objects and compare their trees.
     *
     * @param oneJsonString - first json object to be compared
     * @param anotherJsonString  - second json object to be compared
     *
     * @return true if the two json trees are equal, otherwise false.
     */
    public static boolean jsonEquals(@NonNull JSONObject oneJsonString, @NonNull JSONObject anotherJsonString) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            final JsonNode treeOne = mapper.readTree((oneJsonString instanceof JSONObject)?JSONObjectInstrumentation.toString((JSONObject) oneJsonString):oneJsonString.toString());
            final JsonNode treeTwo = mapper.readTree((anotherJsonString instanceof JSONObject)?JSONObjectInstrumentation.toString((JSONObject) anotherJsonString):anotherJsonString.toString());
            // Compares parsed trees, so key order and whitespace do not matter. Jackson keeps
            // number types apart, so 1 and 1.0 are not equal.
            return treeOne.equals(treeTwo);
        } catch (IOException je) {
            CCLogger.error(TAG, "jsonEqual", "failed to parse json ", je);
        }

        // A parse failure counts as not equal rather than throwing.
        return false;
    }
}

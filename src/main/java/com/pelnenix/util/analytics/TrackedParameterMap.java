/*
 * A parameter map that drops null keys and null values, and that renders itself as a JSONObject
 * keyed by each parameter's toString string, with List values turned into JSONArray.
 */
package com.pelnenix.util.analytics;

import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackedParameterMap extends HashMap<TrackedParameterType, Object> {
	private static final String TAG = TrackedParameterMap.class.getSimpleName();

	/**
	 * On a null key or value, nothing is stored and null is returned, so any existing entry for
	 * that key stays as it was.
	 */
	@Override
	public Object put(TrackedParameterType key, Object value){
		if (key == null || value == null) {
			return null;
		}

		return super.put(key, value);
	}

	public JSONObject toJSON() {
	    // Returns null rather than an empty JSONObject.
	    if (this.isEmpty()) {
	        return null;
	    }

        JSONObject result = null;
		try {
            Set<TrackedParameterType> keys = this.keySet();
            result = new JSONObject();
			for (TrackedParameterType key : keys) {
                // Different keys can share a string, such as ENTITY_TITLE and VIEW_TITLE with
                // "title". When both are present, JSONObject.put keeps whichever comes later in
                // HashMap iteration order, which is unspecified.
                String keyName = key.toString();
                Object value = this.get(key);

                if (value == null) {
                    continue;
                } else if (value instanceof List) { // check if the value is a list of items
                    result.put(keyName, new JSONArray((List)value));
                } else {
                    result.put(keyName, value);
                }
            }
		} catch (Exception e) {
			// After logging, the object filled in up to the failure is returned.
			CCLogger.error(TAG, "toJSON", String.format("Error converting parameters to metrics JSON. params = %s. Error message = %s", this, e.getLocalizedMessage()), e);
		}
		return result;
	}
}

package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of a raw query as a JSON array: one object per row, keyed by column name (NULL columns as JSON null).
 */
public class QueryJSONArray extends JSONArray {

    private static final String TAG = QueryJSONArray.class.getSimpleName();

    public QueryJSONArray(String sql, DBContextType contextType) {
        for (ContentValues row : StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(sql, contextType)) {
            JSONObject object = new JSONObject();
            try {
                for (String column : row.keySet()) {
                    object.put(column, JSONObject.wrap(row.get(column)));
                }
                put(object);
            } catch (JSONException e) {
                CCLogger.error(TAG, "QueryJSONArray", "skipping a row that can't be converted: " + row, e);
            }
        }
    }
}

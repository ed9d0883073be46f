/*
 * Represents an achievement category. parse converts server JSON into rows tagged with an
 * event_oid. loadForAchievementsList reads stored rows back into Category objects, whose uid and
 * name are then available through getters.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.game.content.ValueStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private ValueStore values = new ValueStore();

    public Category(ContentValues values) {
        this.values.setValues(values);
    }

    /**
     * Element i becomes results[i]. A missing uid, name or position throws JSONException for the
     * whole array, and an empty array yields an empty result.
     */
    public static ContentValues[] parse(String eventOid, JSONArray categoriesJson) throws JSONException {
        ContentValues[] results = new ContentValues[categoriesJson.length()];

        for (int i = 0; i < categoriesJson.length(); i++) {
            JSONObject c = categoriesJson.getJSONObject(i);

            ContentValues values = new ContentValues(4);
            values.put("event_oid", eventOid);
            values.put("uid", c.getString("uid"));
            values.put("name", c.getString("name"));
            values.put("position", c.getInt("position"));

            results[i] = values;
        }

        return results;
    }

    /**
     * Reading starts at the first row whatever the cursor's current position, and the cursor is
     * left past the last row without being closed. The cursor must contain uid, name and position
     * columns, because they are read by name. An empty cursor gives an empty list.
     */
    public static List<Category> loadForAchievementsList(@NonNull Cursor categoriesCursor) {
        List<Category> list = new ArrayList<Category>(categoriesCursor.getCount());

        if (categoriesCursor.moveToFirst()) {
            do {
                ContentValues values = new ContentValues(3);
                DatabaseUtils.cursorStringToContentValues(categoriesCursor, "uid", values);
                DatabaseUtils.cursorStringToContentValues(categoriesCursor, "name", values);
                DatabaseUtils.cursorIntToContentValues(categoriesCursor, "position", values);

                list.add(new Category(values));
            } while (categoriesCursor.moveToNext());
        }

        return list;
    }

    public String getUid() {
        return values.getAsString("uid");
    }

    public String getName() {
        return values.getAsString("name");
    }
}

package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * An item of the event's social wall, as fetched from the social wall feed and stored in the
 * {@code socialwall_items} table: an activity-stream entry whose actor, object and target are stored as JSON text.
 */
public class SocialWallItem {
    public static final String TABLE_NAME = "socialwall_items";
    public static final String COL_OID = "oid";
    public static final String COL_VERB = "verb";
    public static final String COL_PUBLISHED = "published";
    public static final String COL_ACTOR = "actor";
    public static final String COL_OBJECT = "object";
    public static final String COL_TARGET = "target";

    private static final String[] COLUMNS = {COL_OID, COL_VERB, COL_PUBLISHED, COL_ACTOR, COL_OBJECT, COL_TARGET};

    private final ContentValues contentValues = new ContentValues();

    /**
     * Reads the item's columns from the feed JSON; nested objects are kept as JSON text.
     */
    public SocialWallItem(@NonNull JSONObject json) {
        for (String column : COLUMNS) {
            if (json.has(column) && !json.isNull(column)) {
                contentValues.put(column, String.valueOf(json.opt(column)));
            }
        }
    }

    public String getOid() {
        return contentValues.getAsString(COL_OID);
    }

    /**
     * @return a copy of the item's values, ready to be inserted in {@link #TABLE_NAME}
     */
    @NonNull
    public ContentValues getContentValues() {
        return new ContentValues(contentValues);
    }
}

/*
 * Stores an activity-feed post as a SyncObject whose actor, object and target columns hold JSON
 * text. Each read parses that text again and wraps it in an Actor, FeedItemObject or Target view.
 * The user's flag sits inside the object JSON, so setFlag rewrites the whole object column, and
 * onSyncSuccess replaces that column with the server's copy. getSyncable wraps the post under
 * "feed_item", which is the same key onSyncSuccess reads back from the response.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.socialsharing.interfaces.FlagIncludesYou;
import com.pelnenix.util.CCLogger;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity-feed post: an activity-stream entry whose actor, object and target are stored as JSON text
 * (columns of {@code DatabaseQueryHelper.createFeedItemTable}). The user's flag on the post is kept in the object.
 */
@DatabaseTable(tableName = FeedItem.TABLE_NAME)
public class FeedItem extends SyncObject implements Parcelable, IUpSyncable, FlagIncludesYou {
    private static final String TAG = FeedItem.class.getSimpleName();

    public static final String TABLE_NAME = "feed_items";
    public static final String COL_VERB = "verb";
    public static final String COL_PUBLISHED = "published";
    public static final String COL_ACTOR = "actor";
    public static final String COL_OBJECT = "object";
    public static final String COL_TARGET = "target";
    /**
     * A key inside the object JSON, not a column of its own.
     */
    private static final String KEY_FLAG = "flag";

    /**
     * PHOTO is the only constant, so FeedItemObject.getObjectType returns null for every other
     * object_type string.
     */
    public enum ObjectType { PHOTO }

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    public FeedItem() {
        super();
    }

    public FeedItem(Parcel in) {
        super(in);
    }

    @Nullable
    public static FeedItem findFirstByOid(@Nullable String oid) {
        return findFirstByOid(FeedItem.class, oid);
    }

    /**
     * Adds the five feed columns to those of SyncObject. propertyNames and propertyType are both
     * derived from this map, so a new column must be added here.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put(COL_VERB, String.class);
        properties.put(COL_PUBLISHED, Date.class);
        properties.put(COL_ACTOR, String.class);
        properties.put(COL_OBJECT, String.class);
        properties.put(COL_TARGET, String.class);
        return properties;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }

    /**
     * Returns null both for a missing column and for text that does not parse, which is logged, so
     * callers cannot tell the two cases apart. Each call builds a new JSONObject, so a change made
     * to it persists only if it is put back, as setFlag does.
     */
    @Nullable
    private JSONObject getAsJSONObject(String column) {
        String json = getAsString(column);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            CCLogger.error(TAG, "getAsJSONObject", String.format("invalid %s JSON: %s", column, json), e);
            return null;
        }
    }

    @Nullable
    public Actor getActor() {
        JSONObject json = getAsJSONObject(COL_ACTOR);
        // The view wraps its own parsed copy, so two calls to getActor parse the column twice and
        // return separate objects.
        return json == null ? null : new Actor(json);
    }

    @Nullable
    public FeedItemObject getObject() {
        JSONObject json = getAsJSONObject(COL_OBJECT);
        return json == null ? null : new FeedItemObject(json);
    }

    @Nullable
    public Target getTarget() {
        JSONObject json = getAsJSONObject(COL_TARGET);
        return json == null ? null : new Target(json);
    }

    /**
     * @return the user's flag on the post, as returned by the server, or null
     */
    @Nullable
    public JSONObject getFlag() {
        JSONObject object = getAsJSONObject(COL_OBJECT);
        return object == null ? null : object.optJSONObject(KEY_FLAG);
    }

    /**
     * If the object column is missing or does not parse, a new object holding only the flag is
     * stored, and the unparsable text is dropped. The new value is only put on the row; the caller
     * must save it.
     */
    public void setFlag(@Nullable JSONObject flag) {
        JSONObject object = getAsJSONObject(COL_OBJECT);
        if (object == null) {
            object = new JSONObject();
        }
        try {
            // Putting a null flag removes the "flag" key, so getFlag returns null afterwards.
            object.put(KEY_FLAG, flag);
            put(COL_OBJECT, object.toString());
        } catch (JSONException e) {
            CCLogger.error(TAG, "setFlag", "could not store flag " + flag, e);
        }
    }

    @Override
    public boolean getFlagIncludesYou() {
        JSONObject flag = getFlag();
        // optBoolean gives false when includes_you is missing or not boolean-like, so a post with
        // no flag does not include the user.
        return flag != null && flag.optBoolean("includes_you");
    }

    //region IUpSyncable
    @Override
    public JSONObject getSyncable() {
        // The published value goes out as its stored string, while actor, object and target go out
        // as nested objects. A column that is null or does not parse is left out, because putting
        // null removes the key.
        JSONObject item = new JSONObject();
        try {
            item.put(OID, getOid());
            item.put(COL_VERB, getAsString(COL_VERB));
            item.put(COL_PUBLISHED, getAsString(COL_PUBLISHED));
            item.put(COL_ACTOR, getAsJSONObject(COL_ACTOR));
            item.put(COL_OBJECT, getAsJSONObject(COL_OBJECT));
            item.put(COL_TARGET, getAsJSONObject(COL_TARGET));
            // Wraps the item under "feed_item", the key onSyncSuccess looks for in the server's
            // reply.
            return new JSONObject().put("feed_item", item);
        } catch (JSONException e) {
            CCLogger.error(TAG, "getSyncable", "could not serialize " + this, e);
            return null;
        }
    }

    @Override
    public void onSyncSuccess(Object responseData) {
        // Only the object column is taken from the response, which brings in the server's flag. A
        // response that is not a JSONObject, or has no feed_item or no object, changes nothing and
        // does not save.
        JSONObject item = responseData instanceof JSONObject ? ((JSONObject) responseData).optJSONObject("feed_item") : null;
        JSONObject object = item == null ? null : item.optJSONObject(COL_OBJECT);
        if (object != null) {
            put(COL_OBJECT, object.toString());
            save();
        }
    }
    //endregion

    @Override
    public String toString() {
        return getFormattedValues(OID, COL_VERB, COL_PUBLISHED);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The person who posted. */
    public static class Actor {
        private final JSONObject json;

        Actor(JSONObject json) {
            this.json = json;
        }

        public String getOid() {
            // optString with a null fallback returns null for a missing key instead of an empty
            // string.
            return json.optString(OID, null);
        }

        public String getIdent() {
            return json.optString("ident", null);
        }

        public String getName() {
            return json.optString("name", null);
        }

        public String getAvatarUrl() {
            return json.optString("avatar_url", null);
        }
    }

    /** What was posted. */
    public static class FeedItemObject {
        private final JSONObject json;

        FeedItemObject(JSONObject json) {
            this.json = json;
        }

        public String getOid() {
            return json.optString(OID, null);
        }

        /** @return the post's text (a share's message, a photo's caption) */
        public String getContent() {
            return json.optString("content", null);
        }

        public String getImageUrl() {
            return json.optString("image_url", null);
        }

        public int getCommentCount() {
            // Gives 0 when comment_count is missing or not a number.
            return json.optInt("comment_count");
        }

        /**
         * @return the type of the posted object, or null when it is not a known {@link ObjectType}
         */
        @Nullable
        public ObjectType getObjectType() {
            String type = json.optString("object_type", null);
            if (type == null) {
                return null;
            }
            try {
                // Upper-casing with Locale.US keeps device locales such as Turkish from changing
                // the letters, so "photo" becomes "PHOTO" and maps to PHOTO. An unknown value such
                // as "video" makes valueOf throw, and the method returns null.
                return ObjectType.valueOf(type.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /** What the post is about. */
    public static class Target {
        private final JSONObject json;

        Target(JSONObject json) {
            this.json = json;
        }

        public String getObjectType() {
            return json.optString("object_type", null);
        }

        /** @return the name of the item the post is about */
        public String getName() {
            return json.optString("name", null);
        }
    }
}

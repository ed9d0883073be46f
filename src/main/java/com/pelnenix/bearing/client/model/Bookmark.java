/*
 * Stores a bookmark that points at another record by its base table name and oid, in the
 * "bookmarks" table, and syncs it to a server. Static helpers find, toggle, create or delete a
 * bookmark by that pair; the create and delete "AndSync" variants also push the change through
 * BookmarkHelper. The save and delete overrides flag a shared static map so each caller polling
 * hasChanged with its own key learns about changes made since its last poll. JSON conversion
 * renames entity_oid and entity_type to local columns, and getSyncable writes entity_type back as
 * a model class name.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "bookmarks")
public class Bookmark extends SyncObject implements AggregateMappable, IUpSyncable {

    private static final String TAG = "Bookmark";

    //region Custom JSON <--> column mapping, used for syncable conversion
    private static String[][] jsonToColumnMap = {
            {"entity_oid", "entity_record_oid"},
            {"entity_type", "entity_table_name"},
    };
    //endregion

    //region Overrides
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Adds the two columns that identify the bookmarked record to the inherited schema.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();

        propertyNamesAndTypes.put("entity_table_name", String.class);
        propertyNamesAndTypes.put("entity_record_oid", String.class);

        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String key) {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = propertyNamesAndTypes();

        return propertyNamesAndTypes.get(key);
    }
    //endregion Overrides


    //region Helpers
    @NonNull
    public static Bookmark createBookmarkWithTableNameAndEntityOid(String tableName, String entityOid) {
        // Returns an unsaved instance; callers must call save themselves.
        Bookmark bookmark = new Bookmark();
        bookmark.setEntityTableName(tableName);
        bookmark.setEntityRecordOid(entityOid);
        return bookmark;
    }

    @Nullable
    public static Bookmark findBookmarkWithTableNameAndEntityOid(@Nullable String tableName, @Nullable String oid) {
        // Null or empty input returns null without running a query.
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(oid)) {
            return null;
        }
        // Stored rows hold the base table name, because toggleBookmark and createBookmarkAndSync
        // convert it before saving, so lookups must convert too.
        String baseTableName = EntityMetadata.baseTableNameFor(tableName);
        // The placeholders are bound in order: the base table name first, then the oid.
        String selectClause = String.format("%s = ? and %s = ?", "entity_table_name", "entity_record_oid");

        return (Bookmark) findFirstByCriteria(Bookmark.class, selectClause, baseTableName, oid);
    }

    public static boolean isBookmark(String tableName, String oid) {
        return tableName != null && oid != null && findBookmarkWithTableNameAndEntityOid(tableName, oid) != null;
    }

    @WorkerThread
    public static boolean toggleBookmark(@Nullable String tableName, @Nullable String oid) {
        // Null input returns false without touching storage, the same value a removal returns.
        if (tableName == null || oid == null) {
            return false;
        }

        Bookmark bookmark;
        boolean added;

        // Converted before both the lookup and the create, so a newly saved row stores the base
        // name.
        tableName = EntityMetadata.baseTableNameFor(tableName);
        bookmark = findBookmarkWithTableNameAndEntityOid(tableName, oid);

        if (bookmark != null) {
            bookmark.delete();
            added = false;
        } else {
            bookmark = createBookmarkWithTableNameAndEntityOid(tableName, oid);
            bookmark.save();
            added = true;
        }

        // The helper receives either the just-deleted or the just-saved bookmark, together with
        // the direction flag.
        BookmarkHelper.toggleBookmark(bookmark, added);
        return added;
    }
    //endregion Helpers

    //region Sync Operations
    @WorkerThread
    public static boolean createBookmarkAndSync(@NonNull String tableName, @NonNull String oid) {
        // Returns false and does nothing if a bookmark already exists; otherwise the row is saved
        // locally before the POST is sent and the metric logged.
        tableName = EntityMetadata.baseTableNameFor(tableName);
        if (!isBookmark(tableName, oid)) {
            Bookmark bookmark = createBookmarkWithTableNameAndEntityOid(tableName, oid);

            bookmark.save();
            BookmarkHelper.sendPost(bookmark);
            BookmarkHelper.logMetric(true, TrackedParameterContext.ACTION_CONTEXT_DETAIL, tableName, oid);
            return true;
        }
        return false;
    }

    @WorkerThread
    public static boolean deleteBookmarkAndSync(@NonNull String tableName, @NonNull String oid) {
        // No conversion is done here because the finder applies baseTableNameFor itself.
        Bookmark bookmark = findBookmarkWithTableNameAndEntityOid(tableName, oid);
        if (bookmark != null) {
            bookmark.delete();
            BookmarkHelper.sendDelete(bookmark);
            return true;
        }
        return false;
    }
    //endregion Sync Operations


    //region Property Accessors
    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }

    public void setEntityTableName(String entityTableName) {
        put("entity_table_name", entityTableName);
    }

    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }

    public void setEntityRecordOid(String entityRecordOid) {
        put("entity_record_oid", entityRecordOid);
    }
    //endregion Property Accessors


    //region IUpSyncable
    @Override
    public JSONObject getSyncable() {
        // The record is nested under a "bookmark" key, and its entity_type is then replaced with
        // the model class name derived from the stored table name.
        JSONObject json = AggregateDeserializer.toJSON(this, "bookmark");
        String entityType = EntityMetadata.modelClassNameForTableName(getEntityTableName());

        try {
            json.getJSONObject("bookmark").put("entity_type", entityType);
        } catch (JSONException e) {
            // On failure the JSON is still returned, just without the entity_type value.
            CCLogger.error(TAG, "getSyncable: failed to insert entity type for object=" + json);
        }

        return json;
    }

    @Override
    public void onSyncSuccess(Object response) {
        if (response instanceof JSONObject) {
            try {
                // Expects a response shaped like {"bookmark":{"oid":...}}; if either key is
                // missing, the outer catch logs the error and nothing is saved.
                JSONObject serverObject = ((JSONObject) response).getJSONObject("bookmark");
                String oid = serverObject.getString("oid");
                if (oid != null) {
                    setOid(oid);
                }

                try {
                    // Save errors are caught separately, so they are logged together with the
                    // server response.
                    save();
                } catch (Exception e) {
                    CCLogger.error(TAG, "onSyncSuccess", String.format("Error [response=%s]. Error message = %s", response, e.getLocalizedMessage()), e);
                }

            } catch (JSONException e) {
                CCLogger.error(TAG, "onSyncSuccess", String.format("Error [response=%s]. Error message = %s", response, e.getLocalizedMessage()), e);
            }
        }
    }
    //endregion IUpSyncable


    //region AggregateMappable
    @Override
    public String[][] getMappingFrom(String path) {
        // The same mapping is returned whatever the path.
        return jsonToColumnMap;
    }

    @Override
    public void appendExtraDeserializedValues(JSONObject rawValues, String path) {
        // Do nothing for now
    }
    //endregion AggregateMappable


    //region SyncObject
    @Override
    public long save() {
        // Delete any existing bookmark for the same record but with a different oid.
        Bookmark bookmark = findBookmarkWithTableNameAndEntityOid(getEntityTableName(), getEntityRecordOid());
        // Keeps one row per bookmarked record. Example: if a local row has oid A and the server
        // assigns oid B, row A is deleted before B is saved. A bookmark with no oid yet skips this
        // step.
        if (bookmark != null && getOid() != null &&  !getOid().equals(bookmark.getOid())) {
            bookmark.delete();
        }

        long result = super.save();

        // Only a successful save, meaning a result other than -1, flags listeners.
        if (result != -1) {
            setChanged();
        }

        return result;
    }

    @Override
    public long delete() {
        long result = super.delete();

        // A result of 0 means nothing was deleted, so no change is flagged.
        if (result != 0) {
            setChanged();
        }

        return result;
    }
    //endregion SyncObject

    //region HasChanged

    private static Map<String, Boolean> hasChanged;
    /**
     * Created lazily on first use.
     */
    private static Map<String, Boolean> getHasChangedMapping() {
        if (hasChanged == null) {
            hasChanged = new HashMap<String, Boolean>();
        }
        return hasChanged;
    }

    /**
     * Only keys already registered through hasChanged are flagged; a key never polled stays
     * absent.
     */
    private static void setChanged() {
        synchronized(getHasChangedMapping()) {
            for (String key : getHasChangedMapping().keySet()) {
                getHasChangedMapping().put(key, true);
            }
        }
    }

    /**
     * Reads and clears in one step. Example: the first hasChanged("list") registers the key and
     * returns true; a second call returns false; after any save or delete the next call returns
     * true again.
     */
    public static boolean hasChanged(String key) {
        synchronized(getHasChangedMapping()) {
            Boolean value = getHasChangedMapping().get(key);
            getHasChangedMapping().put(key, false);
            return value != null ? value : true;
        }
    }
    //endregion

}

/*
 * A synced row of the compass_items table: the item points at the entity it is about through
 * entity_table_name and entity_record_oid and carries a share type, a message, a local attachment
 * and a status. The column set is the superclass's plus these seven text columns, and
 * propertyNames and propertyType both derive from propertyNamesAndTypes. NoteFactory finds or
 * builds the user's note on an entity by table name and oid. For up-sync, getSyncable builds the
 * item's JSON without its device-only fields; on down-sync, appendExtraDeserializedValues writes
 * the server's JSON into the text columns.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.util.CCLogger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the user shares about an entity: a note, a photo, a check-in or a share of the entity itself.
 * Kotlin extensions: {@code urlType} and {@code update(JSONObject)} in CompassItemExt.kt.
 */
@DatabaseTable(tableName = CompassItem.TABLE_NAME)
public class CompassItem extends SyncObject implements AggregateMappable, IUpSyncable {
    private static final String TAG = CompassItem.class.getSimpleName();

    public static final String TABLE_NAME = "compass_items";
    public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
    public static final String COL_ENTITY_RECORD_OID = "entity_record_oid";
    public static final String COL_SHARE_TYPE = "share_type";
    public static final String COL_MESSAGE = "message";
    public static final String COL_ATTACHMENT_PATH = "attachment_path";
    public static final String COL_ATTACHMENT_STATUS = "attachment_status";
    public static final String COL_STATUS = "status";

    /** Server entity types (and their tables) whose deletions are deletions of compass items. */
    private static final List<String> COMPASS_ENTITY_TYPES = Arrays.asList("compassitem", "note", "photo", "checkin", "share");

    /**
     * Server JSON key to local column; getMappingFrom returns it for every path, and
     * appendExtraDeserializedValues applies it key by key.
     */
    private static final String[][] jsonToColumnMap = {
            {"entity_oid", COL_ENTITY_RECORD_OID},
            {"entity_type", COL_ENTITY_TABLE_NAME},
    };

    public enum ShareType { ENTITY, NOTE, PHOTO, CHECKIN }

    /**
     * Only "deleted" exists; the note query treats a null status as not deleted.
     */
    public enum Status { deleted }

    public enum AttachmentStatus { UPLOADING_FAILED, UPLOADING_SUCCESSFUL }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // A new map is built on each call, so propertyNames and propertyType rebuild the whole
        // column set on every lookup.
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put(COL_ENTITY_TABLE_NAME, String.class);
        properties.put(COL_ENTITY_RECORD_OID, String.class);
        properties.put(COL_SHARE_TYPE, String.class);
        properties.put(COL_MESSAGE, String.class);
        properties.put(COL_ATTACHMENT_PATH, String.class);
        properties.put(COL_ATTACHMENT_STATUS, String.class);
        properties.put(COL_STATUS, String.class);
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
     * @return true for the (singular or plural, table or class) names of the compass item entity types
     */
    public static boolean isCompassEntityType(@Nullable String tableName) {
        if (tableName == null) {
            return false;
        }
        // Underscores are removed and one trailing "s" is dropped, e.g. "Check_Ins" → "checkins" →
        // "checkin", which is listed; "compass_items" → "compassitem".
        String type = tableName.replace("_", "").toLowerCase(Locale.US);
        return COMPASS_ENTITY_TYPES.contains(type.endsWith("s") ? type.substring(0, type.length() - 1) : type);
    }

    //region Property Accessors
    public String getEntityTableName() {
        return getAsString(COL_ENTITY_TABLE_NAME);
    }

    public void setEntityTableName(String entityTableName) {
        put(COL_ENTITY_TABLE_NAME, entityTableName);
    }

    public String getEntityRecordOid() {
        return getAsString(COL_ENTITY_RECORD_OID);
    }

    public void setEntityRecordOid(String entityRecordOid) {
        put(COL_ENTITY_RECORD_OID, entityRecordOid);
    }

    /**
     * @return the name of the item's {@link ShareType}
     */
    public String getShareType() {
        return getAsString(COL_SHARE_TYPE);
    }

    public void setShareType(String shareType) {
        put(COL_SHARE_TYPE, shareType);
    }

    public String getMessage() {
        return getAsString(COL_MESSAGE);
    }

    public void setMessage(String message) {
        put(COL_MESSAGE, message);
    }

    /**
     * @return the local path of the attached photo
     */
    public String getAttachmentPath() {
        return getAsString(COL_ATTACHMENT_PATH);
    }

    public void setAttachmentPath(String attachmentPath) {
        put(COL_ATTACHMENT_PATH, attachmentPath);
    }

    public void setStatus(String status) {
        put(COL_STATUS, status);
    }

    /**
     * Records the outcome of the attachment upload and saves the item.
     */
    public void setAttachmentStatus(AttachmentStatus status) {
        // Unlike the other setters, this one saves right away, so the upload outcome is stored
        // even if the caller never saves.
        put(COL_ATTACHMENT_STATUS, status.name());
        save();
    }
    //endregion

    /**
     * Finds and creates the user's note on an entity.
     */
    public static class NoteFactory {

        /**
         * @return the user's (not deleted) note on the entity, or null
         */
        @Nullable
        public static CompassItem findWithEntityTableNameAndEntityOid(@Nullable String tableName, @Nullable String oid) {
            // Null or empty arguments return null without querying.
            if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(oid)) {
                return null;
            }
            // The table name is reduced with baseTableNameFor, the same form
            // getNoteWithTableNameAndEntityOid stores, so a created note is found later; ifnull
            // makes a null status count as not deleted.
            return findFirstByCriteria(CompassItem.class,
                    String.format("%s = ? AND %s = ? AND %s = ? AND ifnull(%s, '') != ?",
                            COL_ENTITY_TABLE_NAME, COL_ENTITY_RECORD_OID, COL_SHARE_TYPE, COL_STATUS),
                    EntityMetadata.baseTableNameFor(tableName), oid, ShareType.NOTE.name(), Status.deleted.name());
        }

        /**
         * @return the user's note on the entity, or a new (unsaved) empty note on it
         */
        @NonNull
        public static CompassItem getNoteWithTableNameAndEntityOid(@NonNull String tableName, @NonNull String oid) {
            CompassItem note = findWithEntityTableNameAndEntityOid(tableName, oid);
            if (note == null) {
                // The new note is not saved here; the caller has to save it for the next lookup to
                // find it.
                note = new CompassItem();
                note.put(COL_ENTITY_TABLE_NAME, EntityMetadata.baseTableNameFor(tableName));
                note.put(COL_ENTITY_RECORD_OID, oid);
                note.put(COL_SHARE_TYPE, ShareType.NOTE.name());
            }
            return note;
        }
    }

    //region IUpSyncable / AggregateMappable
    @Override
    public JSONObject getSyncable() {
        JSONObject json = AggregateDeserializer.toJSON(this, "compass_item");
        // When there is no JSON or no "compass_item" object in it, the JSON is returned unchanged.
        JSONObject item = json == null ? null : json.optJSONObject("compass_item");
        if (item != null) {
            try {
                // The upload names the entity by its model class name, while the local row keeps
                // the table name; if the put fails, the error is logged and the JSON is sent
                // without the entity type.
                item.put("entity_type", EntityMetadata.modelClassNameForTableName(getEntityTableName()));
            } catch (JSONException e) {
                CCLogger.error(TAG, "getSyncable: failed to insert entity type for object=" + json);
            }
            // The local primary key, the last-sync value and both attachment columns only matter
            // on the device, so they are left out of the upload.
            item.remove(PK);
            item.remove(LAST_SYNC);
            item.remove(COL_ATTACHMENT_PATH);
            item.remove(COL_ATTACHMENT_STATUS);
        }
        return json;
    }

    @Override
    public void onSyncSuccess(Object response) {
        adoptServerOid(response, "compass_item");
    }

    @Override
    public String[][] getMappingFrom(String path) {
        return jsonToColumnMap;
    }

    /**
     * Copies the text columns, taking the table of an entity type given as a class name.
     */
    @Override
    public void appendExtraDeserializedValues(JSONObject rawValues, String path) {
        for (Iterator<String> keys = rawValues.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String column = key;
            // Each key is renamed when it appears in jsonToColumnMap, e.g. "entity_type" becomes
            // entity_table_name; other keys keep their own name.
            for (String[] jsonAndColumn : jsonToColumnMap) {
                if (jsonAndColumn[0].equals(key)) {
                    column = jsonAndColumn[1];
                }
            }
            // Keys that are not text columns of this class have no String property type and are
            // skipped, and so is the oid.
            if (OID.equals(column) || !String.class.equals(propertyType(column))) {
                continue;
            }
            // A JSON null is stored as null, not as the string that optString would return for it.
            String value = rawValues.isNull(key) ? null : rawValues.optString(key);
            // A value that EntityMetadata knows as a class name, e.g. the entity_type the upload
            // sends, is turned back into its table name; any other value is stored as given.
            if (COL_ENTITY_TABLE_NAME.equals(column) && value != null && EntityMetadata.tableNameForClassName(value) != null) {
                value = EntityMetadata.tableNameForClassName(value);
            }
            put(column, value);
        }
    }
    //endregion

    @Override
    public String toString() {
        return getFormattedValues(OID, COL_SHARE_TYPE, COL_ENTITY_TABLE_NAME, COL_ENTITY_RECORD_OID, COL_STATUS);
    }
}

/*
 * Collects one attachment record as a ContentValues map keyed by column names.
 * buildAttachmentFromJSON reads each known field from a JSON object and passes it through the
 * matching setter. Because every setter is called unconditionally, the map always ends up with all
 * eleven keys, holding null for any string field the JSON lacks.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class Attachment {

    ContentValues contentValues;

    public Attachment() {
        contentValues = new ContentValues();
    }

    /**
     * Returns the live map rather than a copy, so later setter calls show through to anything
     * already holding it.
     */
    public ContentValues getContentValues() {
        return contentValues;
    }

    public void setOid(String v) {
        contentValues.put("oid", v);
    }

    public void setDisposition(String v) {
        contentValues.put("disposition", v);
    }

    public void setKind(String v) {
        contentValues.put("kind", v);
    }

    public void setContentLength(int v) {
        contentValues.put("content_length", v);
    }

    public void setContentUrl(String v) {
        contentValues.put("content_url", v);
    }

    public void setContentCheckSum(String v) {
        contentValues.put("content_checksum", v);
    }

    public void setContent(String v) {
        contentValues.put("content", v);
    }

    public void setCreatedAt(String v) {
        contentValues.put("created_at", v);
    }

    public void setUpdatedAt(String v) {
        contentValues.put("updated_at", v);
    }

    public void setDeletedAt(String v) {
        contentValues.put("deleted_at", v);
    }

    public void setLastSync(String v) {
        contentValues.put("last_sync", v);
    }

    public static Attachment buildAttachmentFromJSON(@NonNull JSONObject attachmentJSONObject) {
        Attachment attachment = new Attachment();

        attachment.setOid(getStringFromJSONObject(attachmentJSONObject, "oid"));
        attachment.setDisposition(getStringFromJSONObject(attachmentJSONObject, "disposition"));
        attachment.setKind(getStringFromJSONObject(attachmentJSONObject, "kind"));

        // optInt yields 0 when the field is missing, null or not numeric, so content_length is
        // never null, and a stored 0 cannot be told apart from an absent length.
        attachment.setContentLength(attachmentJSONObject.optInt("content_length"));
        attachment.setContentUrl(getStringFromJSONObject(attachmentJSONObject, "content_url"));
        attachment.setContentCheckSum(getStringFromJSONObject(attachmentJSONObject, "content_checksum"));
        attachment.setContent(getStringFromJSONObject(attachmentJSONObject, "content"));
        attachment.setCreatedAt(getStringFromJSONObject(attachmentJSONObject, "created_at"));
        attachment.setUpdatedAt(getStringFromJSONObject(attachmentJSONObject, "updated_at"));
        attachment.setDeletedAt(getStringFromJSONObject(attachmentJSONObject, "deleted_at"));
        attachment.setLastSync(getStringFromJSONObject(attachmentJSONObject, "last_sync"));

        return attachment;
    }

    /**
     * isNull is true both for an absent key and for an explicit JSON null, so either case gives
     * null. Any other value comes back through optString, so a number such as 42 is stored as the
     * text "42".
     */
    private static String getStringFromJSONObject(@NonNull JSONObject json, @NonNull String field) {
        return json.isNull(field) ? null : json.optString(field);
    }
}

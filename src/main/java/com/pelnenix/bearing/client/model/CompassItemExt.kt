package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.util.date.DateFormatterConstants
import org.json.JSONObject

/**
 * The URL type under which items of this share type are created, updated and deleted.
 */
val CompassItem.urlType: CompassUriBuilder.UrlType
    get() = when (shareType) {
        CompassItem.ShareType.NOTE.name -> CompassUriBuilder.UrlType.V3_NOTES_URL
        CompassItem.ShareType.PHOTO.name -> CompassUriBuilder.UrlType.V3_PHOTO_UPLOAD_URL
        CompassItem.ShareType.CHECKIN.name -> CompassUriBuilder.UrlType.V3_CHECKIN_URL
        else -> CompassUriBuilder.UrlType.V3_SHARES_URL
    }

/**
 * Merges the server's copy of this item (the object under the item's key in the response) into it and saves it,
 * taking the server's oid when it differs. The local entity table name is kept.
 */
fun CompassItem.update(json: JSONObject) {
    val localEntityTableName = entityTableName
    appendExtraDeserializedValues(json, null)
    put(CompassItem.COL_ENTITY_TABLE_NAME, localEntityTableName)
    for (column in listOf(SyncObject.CREATED_AT, SyncObject.UPDATED_AT)) {
        if (json.has(column) && !json.isNull(column)) {
            putUTC(column, SyncDateHelper.getDate(json.getString(column), DateFormatterConstants.UTC_TZ))
        }
    }
    val serverOid = json.optString(SyncObject.OID)
    if (serverOid.isNotEmpty() && serverOid != oid) {
        updateWithNewOid(serverOid)
    } else {
        save()
    }
}

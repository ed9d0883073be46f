package com.pelnenix.bearing.client.model.sync

import com.pelnenix.bearing.client.annotation.DBContext
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.util.db.StorageManager

/** Oids per DELETE statement, below SQLite's limit of bound arguments. */
private const val DELETE_BATCH_SIZE = 500

/**
 * Deletes the local rows that the server reported deleted from [entityTableName] of the event database, a batch
 * of oids per statement. Activities are deleted one by one, so that their reminders and schedule items go too.
 * Runs inside the caller's transaction.
 */
fun batchDeleteLocalItems(deletedItems: List<DeletedItem>, entityTableName: String) {
    if (entityTableName == "activities") {
        deletedItems.forEach { it.deleteLocalItem() }
        return
    }
    val tableName = if (CompassItem.isCompassEntityType(entityTableName)) "compass_items" else entityTableName
    val dbQueryHelper = StorageManager.getInstance().databaseQueryHelper
    deletedItems.mapNotNull { it.entityRecordOid }.chunked(DELETE_BATCH_SIZE).forEach { oids ->
        dbQueryHelper.delete(DBContext.DBContextType.EVENT, tableName, SyncObject.OID, oids)
    }
}

/*
 * Runs inside a DBTransaction and removes the locally stored rows listed in a shared
 * AtomicReference from the named entity table. The list is read only when the transaction runs,
 * not when the closure is built.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync

import com.pelnenix.bearing.client.model.sync.DeletedItem
import com.pelnenix.bearing.client.model.sync.batchDeleteLocalItems
import com.pelnenix.bearing.client.util.db.DBTransaction
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder
import java.util.concurrent.atomic.AtomicReference

/**
 * Deletes the given deleted items from the entity table inside a database transaction.
 */
class DatabaseSyncOnDeleteResponseSaveSuccessClosure(
        private val deletedItems: AtomicReference<List<DeletedItem>?>,
        private val entityTableName: String,
) : DBTransaction() {
    override fun runWithDb(db: SQLiteDatabaseHolder): Boolean {
        // Reads whatever list the reference holds at this moment, so a list set after construction
        // but before the transaction runs is the one that gets deleted.
        val filteredDeletedItems = deletedItems.get() as List<DeletedItem>
        batchDeleteLocalItems(filteredDeletedItems, entityTableName)
        return true
    }
}

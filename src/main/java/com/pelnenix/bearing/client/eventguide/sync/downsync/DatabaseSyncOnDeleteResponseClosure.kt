/*
 * Casts any value to DeletedItem, returning null for null or any other type.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync

import com.pelnenix.bearing.client.model.sync.DeletedItem

internal object DatabaseSyncOnDeleteResponseClosure : (Any?) -> DeletedItem? {
    override fun invoke(obj: Any?): DeletedItem? {
        return obj as? DeletedItem
    }
}

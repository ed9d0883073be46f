package com.pelnenix.bearing.client.eventguide.sync.usersync;

import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.sync.DeletedItem;
import com.pelnenix.util.CollectionUtility;

import java.util.Date;
import java.util.List;

public class LastUpdatePredicate implements CollectionUtility.Predicate<SyncObject> {
    List<? extends SyncObject> _affectedRows, _deletedItems;

    public LastUpdatePredicate(Class<? extends SyncObject> klass, List<String> oids) {
        // Both lists are loaded once here, so apply() checks against this snapshot and does no
        // further lookups.
        _affectedRows = SyncObject.findByCriteria(klass, "oid", oids);
        _deletedItems = SyncObject.findByCriteria(DeletedItem.class, "oid", oids);
    }

    @Override
    // Don't save changes when one of the following is true:
    //   - The item is deleted and deletion occurred after the server item was created or updated
    //   - The local item was updated after the server change
    // Changes are accepted when either item lacks an updated_at value.
    public boolean apply(SyncObject obj) {
        DeletedItem deletedItem = getDeletedItem(obj.getOid());
        // A local deletion later than the server item's change wins, and the server item is
        // rejected.
        if (deletedItem != null && deleteIsAfter(deletedItem, obj)) return false;

        SyncObject localItem = getLocalItem(obj.getOid());
        if (localItem == null) {
            // No local item (creating new)
            return true;
        } else if (localItem.getUpdatedAt() == null || obj.getUpdatedAt() == null) {
            // If localItem or serverItem lack an updated_at time then accept changes.
            return true;
        }
        // On equal timestamps the server change is accepted. Example: local 10:00 vs server 10:00
        // is accepted; local 10:05 vs server 10:00 is rejected.
        return !localItem.getUpdatedAt().after(obj.getUpdatedAt());
    }

    private SyncObject getLocalItem(String oid) {
        if (_affectedRows == null) return null;
        for (SyncObject obj : _affectedRows) {
            if (obj.getOid().equals(oid)) {
                return obj;
            }
        }
        return null;
    }

    private DeletedItem getDeletedItem(String oid) {
        if (_deletedItems == null) return null;
        for (SyncObject obj : _deletedItems) {
            if (obj.getOid().equals(oid)) {
                return ((DeletedItem)obj);
            }
        }
        return null;
    }

    private boolean deleteIsAfter(DeletedItem deletedItem, SyncObject serverItem) {
        Date deleted = deletedItem.getCreatedAt();
        // Either test is enough, so a deletion later than the server item's creation rejects it
        // even if the server updated it after the deletion.
        return deleted.after(serverItem.getCreatedAt()) || deleted.after(serverItem.getUpdatedAt());
    }
}

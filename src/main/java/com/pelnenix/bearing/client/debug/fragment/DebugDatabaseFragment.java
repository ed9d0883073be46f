/*
 * Shows the selected event's database: its oid, file name and size on disk, all read again on each
 * resume.
 */
package com.pelnenix.bearing.client.debug.fragment;

import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.io.File;

/**
 * The event database of the selected event: its name, file and size.
 */
public class DebugDatabaseFragment extends BaseDebugFragment {

    @Override
    protected void addItems() {
        String name = StorageManager.getEventDBName();
        addRow("Event", StorageManager.getEventDatabaseOid());
        addRow("Database", name);
        // No file is looked up without a database name, and a missing file shows a bare "Size"
        // label rather than zero bytes.
        File file = name == null ? null : new File(DatabaseHelper.getEventDBFullPathForOid(StorageManager.getEventDatabaseOid()));
        addRow("Size", file == null || !file.exists() ? null : file.length() + " bytes");
    }
}

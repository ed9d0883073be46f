/*
 * Runs off the main thread as an AsyncTask. In one event-database transaction it reads each
 * attendee row's oid and sort columns, builds an Attendee from that row, computes its sort index
 * for the given order and writes it back by oid. On success the selected event's attendees URI is
 * notified so observers reload; otherwise a warning is logged.
 */
package com.pelnenix.bearing.client.eventguide.attendees;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Recomputes the sort index of every attendee of the selected event for a new attendee sort order, then notifies
 * the attendee list.
 */
public class SortIndexUpdateTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = SortIndexUpdateTask.class.getSimpleName();
    /**
     * Used both for the query and for building the notification URI.
     */
    private static final String TABLE_NAME = "attendees";
    private static final String COL_SORT_INDEX = "sort_index";

    private final Attendee.AttendeeSortOrder sortOrder;

    public SortIndexUpdateTask(@NonNull Attendee.AttendeeSortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        final DatabaseQueryHelper dbQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
        List<String> columns = new ArrayList<>();
        columns.add("oid");
        // Only oid and the sort order's non-null columns are read. Example: an order with primary
        // and secondary sorts only queries three columns, so each Attendee is built from that
        // partial row.
        for (String column : new String[]{sortOrder.getPrimarySort(), sortOrder.getSecondarySort(), sortOrder.getTertiarySort()}) {
            if (column != null) {
                columns.add(column);
            }
        }

        boolean updated = dbQueryHelper.executeInTransaction(DBContext.DBContextType.EVENT, new DBTransaction() {
            @Override
            public boolean runWithDb(@NonNull SQLiteDatabaseHolder db) {
                Cursor cursor = dbQueryHelper.query(DBContext.DBContextType.EVENT, TABLE_NAME,
                        columns.toArray(new String[0]), null, null, null, null, null);
                if (cursor == null) {
                    // A false result makes the task log the warning instead of notifying.
                    return false;
                }
                try {
                    // One ContentValues is reused, and each put overwrites the previous
                    // sort_index.
                    ContentValues sortIndex = new ContentValues();
                    while (cursor.moveToNext()) {
                        ContentValues row = new ContentValues();
                        DatabaseQueryHelper.cursorRowToContentValues(cursor, row);
                        Attendee attendee = new Attendee(row);
                        sortIndex.put(COL_SORT_INDEX, attendee.generateSortIndex(sortOrder));
                        dbQueryHelper.update(DBContext.DBContextType.EVENT, TABLE_NAME, sortIndex, "oid = ?", new String[]{attendee.getOid()});
                        // Between rows, other users of the database that are waiting get a turn,
                        // so a large table does not lock them out for the whole loop.
                        db.yieldIfContendedSafely();
                    }
                } finally {
                    // Closed even when an update throws part way.
                    cursor.close();
                }
                return true;
            }
        });

        // Observers are told only after the transaction reported success.
        if (updated) {
            ApplicationDelegate.getContext().getContentResolver()
                    .notifyChange(EventContentProvider.buildEntityUri(Event.getSelectedEvent(), TABLE_NAME).build(), null);
        } else {
            CCLogger.warn(TAG, "doInBackground", "Could not update the attendee sort indexes for sort order " + sortOrder);
        }
        return null;
    }
}

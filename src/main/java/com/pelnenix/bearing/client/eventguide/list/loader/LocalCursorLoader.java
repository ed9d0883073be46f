/*
 * Runs a database query on a worker thread and keeps the resulting Cursor as the loader's cached
 * result. onStartLoading hands back the cached cursor and starts a new query only if content
 * changed or nothing is cached. loadInBackground registers a ForceLoadContentObserver on each
 * cursor, so a data change triggers onContentChanged and a reload while started. deliverResult
 * swaps in the new cursor and closes the one it replaces; cancellation and reset also close
 * cursors, first unregistering the observer.
 */
package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;

import net.sqlcipher.SQLException;

public class LocalCursorLoader extends AsyncTaskLoader<Cursor>
{
    private static final String TAG = "LocalCursorLoader";

    final ForceLoadContentObserver observer;
    /**
     * Last cursor passed to deliverResult; this loader owns it and closes it when it is replaced
     * or on reset.
     */
    private Cursor cursor;
    private String table;
    private String[] columns;
    private String where;
    private String[] whereArgs;
    private String groupBy;
    private String orderBy;
    private String limit;
    private boolean isRawQuery = true;
    private String sqlQuery;
    private String[] searchQuery;

    public LocalCursorLoader(Context context, String sqlQuery, String[] searchQuery) {
        super(context);
        observer = new ForceLoadContentObserver();
        this.sqlQuery = sqlQuery;
        this.searchQuery = searchQuery;
    }

    /* Runs on a worker thread */
    @Override
    public Cursor loadInBackground() {
        Cursor cursor;
        if (isRawQuery) {
            cursor = StorageManager.getInstance().getDatabaseQueryHelper()
                    .cursorForRawQuery(sqlQuery, searchQuery);
        } else {
            cursor = StorageManager.getInstance().getDatabaseQueryHelper().cursorForQuery(table, columns, where, whereArgs, groupBy, orderBy, limit, DBContext.DBContextType.EVENT);
        }

        if (cursor != null) {
            try {
                // Ensure the cursor window is filled
                cursor.getCount();
                // Registered only after the window is filled, so a query that fails in getCount
                // never gets the observer.
                registerContentObserver(cursor, observer);
            } catch (SQLException e) {
                CCLogger.error(TAG, "loadInBackground", "Error with querying results", e);
                // Closed here because a null result leaves no one else holding this cursor.
                cursor.close();
                cursor = null;
            }
        }
        return cursor;
    }

    @Override protected void onStartLoading() {
        // Redelivers the cached cursor right away; for example, a restart with unchanged data
        // shows the old rows and runs no query.
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(Cursor cursor) {
        // After reset nothing will consume or close this cursor, so it is closed here rather than
        // kept.
        if (isReset()) {
            // An async query came in while the loader is stopped
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;

        // The cursor is cached even while stopped, so the next onStartLoading can redeliver it.
        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // The old cursor is closed only after the new one is delivered; the identity check stops a
        // redelivered cached cursor from being closed.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override protected void onStopLoading() {
        cancelLoad();
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                // Failures to unregister are only logged, so the close below still runs.
                cursor.unregisterContentObserver(observer);
            } catch (IllegalStateException e) {
                CCLogger.warn(TAG, "closeCursor", "Unable to unregister content observer - the content observer is not yet registered.");
            } catch (IllegalArgumentException e) {
                CCLogger.warn(TAG, "closeCursor", "Unable to unregister content observer - the content observer is null.");
            }
            cursor.close();
        }
    }

    @Override public void onCanceled(Cursor c) {
        // A canceled result is never delivered, so this is the only place it gets closed.
        closeCursor(c);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Clearing the field makes the next onStartLoading run a fresh query.
        closeCursor(this.cursor);
        cursor = null;
    }

    void registerContentObserver(Cursor cursor, ContentObserver observer) {
        try {
            cursor.registerContentObserver(observer);
        } catch (IllegalStateException e) {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer - the content observer is not yet registered.");
        } catch (IllegalArgumentException e) {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer - the content observer is null.");
        }
    }
}

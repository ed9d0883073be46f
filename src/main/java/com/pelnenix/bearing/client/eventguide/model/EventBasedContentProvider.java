package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

/**
 * A ContentProvider backed by the current event's database. Uris carry the event OID as their
 * first path segment; operations on any other event find no database.
 */
@Instrumented
public abstract class EventBasedContentProvider extends ContentProvider {
    private static final String TAG = EventBasedContentProvider.class.getSimpleName();

    /**
     * True if change notifications should be allowed at this time, or false if they should be
     * temporarily forbidden (e.g., while we're in the middle of a series of database operations
     * that should not send change notifications until they're complete).
     */
    private boolean notificationsAllowed;

    /**
     * Returns a Uri builder with the content scheme, the given authority and the event OID and
     * table OID as path segments. Callers may append further segments or query parameters
     * before calling build().
     *
     * @param authority The authority of the provider
     * @param eventOid The OID of the event for the content being queried
     * @param tableOid The second path segment
     */
    protected static Uri.Builder getUri(String authority, String eventOid, String tableOid) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content").authority(authority).appendPath(eventOid).appendPath(tableOid);
        return uriBuilder;
    }

    public abstract String getTableName();

    public abstract String getOidColumn();

    @Override
    public boolean onCreate() {
        // Change notifications are allowed unless a batch is being applied.
        notificationsAllowed = true;
        return true;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            SQLiteDatabaseHolder dbHolder = getWritableDatabase(uri);
            if (dbHolder != null) {
                SQLiteQueryBuilderHolder qb = dbHolder.getSQLiteQueryBuilder();

                // Set Table name
                qb.setTables(getTableName());

                Cursor cursor = qb.query(projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    // make sure that potential listeners are getting notified
                    if(getContext() != null) {
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    }
                }
                return cursor;
            }
        } catch (SQLiteException e) {
            CCLogger.error(TAG, "query", "Can not access target table.", e);
        }
        return null;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabaseHolder dbHolder = getWritableDatabase(uri);
        if (dbHolder != null) {
            String tableName = getTableName();
            long inserted = dbHolder.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (inserted != -1) {
                notifyChange(uri);
            }
        }
        return Uri.withAppendedPath(uri, values.getAsString(getOidColumn()));
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabaseHolder dbHolder = getWritableDatabase(uri);
        int rowsDeleted = 0;
        if (dbHolder != null) {
            selection = whereClauseForUri(uri, selection);
            String tableName = getTableName();
            rowsDeleted = dbHolder.delete(tableName, selection, selectionArgs);
            notifyChange(uri);
        }
        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabaseHolder dbHolder = getWritableDatabase(uri);
        int rowsUpdated = 0;
        if (dbHolder != null) {
            selection = whereClauseForUri(uri, selection);
            String tableName = getTableName();
            rowsUpdated = dbHolder.update(tableName, values, selection, selectionArgs);
            notifyChange(uri);
        }
        return rowsUpdated;
    }

    @Override
    @NonNull
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
        throws OperationApplicationException {
        // Disable notifications for all of the operations before beginning the transaction, then enable
        // them after the transaction has been completed, so that a single notification is sent
        // for the entire batch.
        ContentProviderResult[] results = null;
        if (operations.size() > 0) {
            Uri datatypeUri = operations.get(0).getUri();
            SQLiteDatabaseHolder dbHolder = getWritableDatabase(datatypeUri);
            if (dbHolder != null) {
                notificationsAllowed = false;
                dbHolder.beginTransaction();
                try {
                    results = super.applyBatch(operations);
                    dbHolder.setTransactionSuccessful();
                } finally {
                    dbHolder.endTransaction();
                    notificationsAllowed = true;
                }
                notifyChange(datatypeUri);
            }
        }
        return results != null ? results : new ContentProviderResult[] {};
    }

    /**
     * Sends change notification for all cursors queried on the provided Uri, as long as
     * notifications are currently allowed.
     *
     * @param uri The context for which notifications should be sent to interested ContentObservers
     */
    protected void notifyChange(@NonNull Uri uri) {
        if (getContext() != null && notificationsAllowed) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Returns the writable database for the event named in the first path segment of the Uri,
     * or null if that is not the current event database.
     *
     * @param uri The Uri specifying the content that's being accessed, with the event OID
     *            expected in the path segments of the Uri
     * @return The writable database to use, or null if it could not be found
     */
    protected SQLiteDatabaseHolder getWritableDatabase(@NonNull Uri uri) {
        SQLiteDatabaseHolder dbHolder = null;

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() > 0) {
            String eventOid = pathSegments.get(0);

            // Only the current event database is available.
            if (eventOid.equals(StorageManager.getEventDatabaseOid())) {
                // Get a writable version of the database for this event
                dbHolder = StorageManager.getInstance().getWritableDatabase();
            } else {
                CCLogger.warn(TAG, "getWritableDatabase", "unable to get database for event: " +
                        eventOid + "\n current event database is for event: " + StorageManager.getEventDatabaseOid());
            }
        } else {
            CCLogger.error(TAG, "getWritableDatabase", "expected Uri with event in path segments");
        }

        return dbHolder;
    }

    /**
     * Get appropriate where clause if content provider support extra parameters beside oid.
     *
     * @param uri Current uri
     * @param selection Current filtration clause if any
     */
    protected String whereClauseForUri(Uri uri, String selection) throws IllegalArgumentException {
        return selection;
    }
}

package com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;

/**
 * Content Provider for the event database's {@code attachments} table (e.g. the traveldata attachment of kind
 * {@code "traveldata; v1"}). Only queries are supported; other content operations are ignored.
 *
 * URIs have the form {@code content://<AUTHORITY>/<eventOid>/attachments}; a query is answered only when the
 * event oid is the one of the active event database.
 */
public class AttachmentsContentProvider extends ContentProvider {

    private static final String TAG = "AttachmentsContentProvider";

    public static final String AUTHORITY = "com.pelnenix.appsrByx6uIp6.attachments.provider";
    private static final String ATTACHMENTS_PATH = "attachments";
    private static final String TABLE_NAME = "attachments";

    public static final String COLUMN_OID = "oid";
    public static final String COLUMN_KIND = "kind";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_DELETED_AT = "deleted_at";
    public static final String COLUMN_LAST_SYNC = "last_sync";

    private static final int ATTACHMENTS = 1;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "*/" + ATTACHMENTS_PATH, ATTACHMENTS);
    }

    /**
     * @return the attachments URI for the given event
     */
    public static Uri getUri(@NonNull String eventOid) {
        return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(eventOid) + "/" + ATTACHMENTS_PATH);
    }

    /**
     * Queries all columns of the event's (non-deleted) attachments of the given kind.
     *
     * @see #defaultQuery(ContentResolver, String, String, String[], boolean)
     */
    @Nullable
    public static Cursor defaultQuery(@NonNull ContentResolver contentResolver, @Nullable String eventOid,
                                      @Nullable String kind, boolean newestFirst) {
        return defaultQuery(contentResolver, eventOid, kind, null, newestFirst);
    }

    /**
     * Queries the event's (non-deleted) attachments of the given kind.
     *
     * @param contentResolver resolver used for the query
     * @param eventOid        oid of the event whose database holds the attachments
     * @param kind            attachment kind, e.g. {@code "traveldata; v1"}; all kinds when empty
     * @param projection      columns to return; all columns when null
     * @param newestFirst     order the rows by most recent update (then sync) first, so the first row is the newest
     * @return the cursor, or null when the event oid is empty or the event database is not available
     */
    @Nullable
    public static Cursor defaultQuery(@NonNull ContentResolver contentResolver, @Nullable String eventOid,
                                      @Nullable String kind, @Nullable String[] projection, boolean newestFirst) {
        if (TextUtils.isEmpty(eventOid)) {
            return null;
        }

        String selection = COLUMN_DELETED_AT + " IS NULL";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(kind)) {
            selection += " AND " + COLUMN_KIND + " = ?";
            selectionArgs = new String[]{kind};
        }

        String sortOrder = newestFirst
                ? COLUMN_UPDATED_AT + " DESC, " + COLUMN_LAST_SYNC + " DESC"
                : null;

        return contentResolver.query(getUri(eventOid), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (uriMatcher.match(uri) != ATTACHMENTS) {
            CCLogger.warn(TAG, "query", "unsupported uri=" + uri);
            return null;
        }

        String eventOid = uri.getPathSegments().get(0);

        // Protect against querying the wrong database
        if (eventOid == null || !eventOid.equals(StorageManager.getEventDatabaseOid())) {
            return null;
        }

        try {
            return StorageManager.getInstance().getDatabaseQueryHelper().cursorForQuery(TABLE_NAME, projection,
                    selection, selectionArgs, null, sortOrder, null, DBContextType.EVENT);
        } catch (DatabaseException e) {
            CCLogger.error(AttachmentsContentProvider.class, "query", "unable to query attachments: " + e.getMessage());
            return null;
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "attachment";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}

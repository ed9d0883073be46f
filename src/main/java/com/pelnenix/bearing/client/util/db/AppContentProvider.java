/*
 * Exposes the app database's events table through content URIs. The static helpers build a URI for
 * all events or for one event by oid. query matches an incoming URI against those two shapes,
 * filters by oid when one is given, and registers the resulting cursor for change notifications on
 * that URI. The URI matcher is filled once, in a static block, from the authority and base path
 * fields.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;
import com.pelnenix.util.CCLogger;

public class AppContentProvider extends ContentProvider {
    public static final String TAG = AppContentProvider.class.getSimpleName();
    /**
     * Must stay declared above the static block, like EVENTS_BASE_PATH, because static
     * initializers run in textual order and the matcher would otherwise register a null value.
     */
    public static final String AUTHORITY = getAuthority();

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int ALL_EVENTS = 1;
    private static final int EVENT_OID = 2;

    private static String EVENTS_BASE_PATH = "events";

    static {
        uriMatcher.addURI(AUTHORITY, EVENTS_BASE_PATH, ALL_EVENTS);
        // The * wildcard matches one path segment of any text, so events/abc maps to EVENT_OID
        // while events/abc/def matches nothing.
        uriMatcher.addURI(AUTHORITY, EVENTS_BASE_PATH + "/*", EVENT_OID);
    }

    public static Uri getEventsUri() {
        Uri.Builder builder = getBaseAuthority();
        builder.appendPath(EVENTS_BASE_PATH);
        return builder.build();
    }
    public static Uri getEventUri(@NonNull Event event) {
        Uri.Builder builder = getBaseAuthority();
        builder.appendPath(EVENTS_BASE_PATH);
        // The oid becomes the last path segment, which query reads back with getLastPathSegment.
        builder.appendPath(event.getOid());
        return builder.build();
    }

    @NonNull
    private static Uri.Builder getBaseAuthority() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_CONTENT);
        builder.authority(getAuthority());
        return builder;
    }

    private static String getAuthority() {
        return "com.pelnenix.appsrByx6uIp6.app.provider";
    }

    @Override
    public boolean onCreate() {
        // No database is opened here; query obtains it from StorageManager on each call.
        return true;
    }

    @Override
    public Cursor query(
            Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder
    ) {
        Cursor queryResult = null;
        // When the app database cannot be opened, the method returns null rather than throwing.
        SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabaseForDBContext(
                com.pelnenix.bearing.client.annotation.DBContext.DBContextType.APP);
        if (db == null) {
            CCLogger.error(TAG, "query", "Cannot open app DB");
            return queryResult;
        }

        SQLiteQueryBuilderHolder queryBuilder = db.getSQLiteQueryBuilder();
        queryBuilder.setTables("events");

        switch (uriMatcher.match(uri))
        {
            case ALL_EVENTS:
                // Do nothing we're already ready to query all events
                break;
            case EVENT_OID:
                String oid = uri.getLastPathSegment();
                // The oid is quoted as an SQL string literal, so events/abc yields the clause oid
                // = 'abc'.
                queryBuilder.appendWhere(String.format("%s = %s", "oid", DatabaseUtils.sqlEscapeString(oid)));
                break;
            // A URI that matches neither pattern is not rejected; it queries the whole events
            // table just like ALL_EVENTS.
            default:
                break;
        }

        // The caller's selection, arguments and sort order are passed on, with no grouping or
        // having clause.
        queryResult = queryBuilder.query(projection, selection, selectionArgs, null, null, sortOrder);
        if (queryResult != null)
        {
            /**
             * Notify the contentResolver that we would like to receive notification whenever changes are made to the data
             * specified by the passed URI.  We're all registered to receive notifications if the data changes, and should
             * requery if necessary.
             */
            queryResult.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return queryResult;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

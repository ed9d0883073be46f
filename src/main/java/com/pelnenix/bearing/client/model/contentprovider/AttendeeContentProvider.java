/*
 * Serves attendees joined with their contacts to other components through Android's content
 * resolver. getUri builds the per-event URI, and getProjection prefixes column names with the
 * attendee alias used by the join. query runs the join with the caller's selection and sort, plus
 * optional paging read from the URI. It also registers that URI for change notification on the
 * returned cursor. The other overrides return null or 0.
 */
package com.pelnenix.bearing.client.model.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.ArrayList;
import java.util.List;

public class AttendeeContentProvider extends ContentProvider
{
    private static final String BASE_PATH = "attendee";

    private static String getBasePath(String eventId)
    {
        return BASE_PATH + "/" + eventId + "/";
    }

    public static Uri getUri(String eventOid)
    {
        // The URI ends in the event oid and a trailing slash, e.g. event "e1" gives
        // ".../attendee/e1/"; query does not read this path.
        return Uri.parse("content://com.pelnenix.appsrByx6uIp6.attendee.provider/" + getBasePath(eventOid));
    }

    @Override
    public boolean onCreate()
    {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // With no database there is no cursor, so callers must handle null.
        SQLiteDatabaseHolder database = StorageManager.getInstance().getWritableDatabase();
        if (database == null)
        {
            return null;
        }

        SQLiteQueryBuilderHolder queryBuilder = database.getSQLiteQueryBuilder();
        // Selections and projections must use the aliases a and c. The left outer join keeps
        // attendees with no matching contact, and their c columns come back null.
        queryBuilder.setTables(String.format("%s a LEFT OUTER JOIN %s c ON a.contact_id = c.oid",
                "attendees", "contacts"));

        try
        {
            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            String limitString = null;
            if(limit != null && offset != null)
            {
                // Paging applies only when both parameters are present. offset=40 and limit=20
                // give "40,20", which SQLite reads as skip 40 rows and return the next 20.
                limitString = offset+","+limit;
            }
            Cursor cursor = queryBuilder.query(projection, selection, selectionArgs, null, null, sortOrder, limitString);

            if (cursor == null)
            {
                return null;
            }

            ContentResolver contentResolver = getContentResolver();
            if (contentResolver != null)
            {
                // Lets observers of this URI re-query when something calls notifyChange on it.
                cursor.setNotificationUri(contentResolver, uri);
            }

            return cursor;
        }
        catch (Exception e)
        {
            // Any failure while querying is printed and turned into a null cursor rather than
            // thrown to the caller.
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    private ContentResolver getContentResolver()
    {
        // getContext is null before the provider is attached, and then no notification URI is set.
        if (getContext() == null)
        {
            return null;
        }

        return getContext().getContentResolver();
    }

    @Nullable
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    public static String[] getProjection(String[] columnNames)
    {
        List<String> rv = new ArrayList<>();
        for (String columnName : columnNames)
        {
            // The attendee alias keeps column names shared with contacts unambiguous; e.g. {"oid"}
            // becomes a.oid followed by the three fixed columns added below.
            rv.add("a." + columnName);
        }
        // These three are appended on every call, even when the caller already passed one of them.
        rv.add("a.sort_index");
        rv.add("c.is_linkedin_connection");
        rv.add("a.visible_on_attendee_list");

        return rv.toArray(new String[0]);
    }
}

/*
 * Serves sponsor organizations as a read-only cursor. The query joins each organization with its
 * sponsorship level, location, main image asset and group restrictions. It keeps only rows that
 * are flagged as sponsors and that the user's groups may see, and gives the columns fixed alias
 * names. Insert, delete and update do nothing and report no change.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Content Provider that can be used to make queries for sponsor information but other content operations are not supported.
 */

public class SponsorsContentProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final String AUTHORITY = "com.pelnenix.appsrByx6uIp6.sponsors.provider";
    private static final String SPONSORS_URI = "sponsors";

    private static final int SPONSORS = 0;

    static {
        // Registers the single sponsors path; getUri builds the matching content URI from the same
        // two constants.
        uriMatcher.addURI(AUTHORITY, SPONSORS_URI, SPONSORS);

    }

    public static Uri getUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + SPONSORS_URI);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // When the storage layer has no database, the method returns null instead of a cursor.
        if (StorageManager.getInstance().getWritableDatabase() != null) {
            SQLiteQueryBuilderHolder builder = StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();
            Map<String, String> columnMap = new HashMap<>();
            // Keys are the column expressions callers pass in projection, and values are the SQL
            // actually used. The primary key is renamed to _id, the column name Android cursor
            // adapters require.
            columnMap.put("o.pk", "o.pk AS _id");
            columnMap.put("o.oid", "o.oid AS oid");
            columnMap.put("o.featured", "o.featured AS featured");
            columnMap.put("a.asset_url", "a.asset_url AS asset_url");
            columnMap.put("o.organization_name", "o.organization_name AS organization_name");
            // Uses the linked location's name first, then the organization's own location_name,
            // then an empty string, so location_name is never NULL.
            columnMap.put("COALESCE(l.name, IFNULL(o.location_name,''))", "COALESCE(l.name, IFNULL(o.location_name,'')) AS location_name");
            columnMap.put("s.name", "s.name AS sponsorship_level");
            builder.setProjectionMap(columnMap);
            // The gr subquery gives one row per restricted organization. Its accessible value is 1
            // when any of the organization's restriction groups exists in user_groups and 0 when
            // none does. Organizations with no restriction rows get NULL from the left join.
            String tables =
                    "organizations o" +
                    " LEFT OUTER JOIN sponsorship_levels s ON o.sponsorship_level_oid = s.oid" +
                    " LEFT OUTER JOIN locations l ON o.location_oid = l.oid" +
                    " LEFT OUTER JOIN assets a ON a.entity_table_name = 'organizations' AND a.entity_record_oid  = o.oid AND a.asset_type = 'IMAGE_MAIN' " +
                    " LEFT OUTER JOIN ( SELECT entity_record_oid, COUNT(g.oid) > 0 AS accessible FROM group_restrictions gr LEFT JOIN user_groups g ON (gr.group_oid = g.oid) WHERE entity_table_name = 'organizations' GROUP BY gr.entity_record_oid ) gr ON o.oid = gr.entity_record_oid";
            builder.setTables(tables);
            // NULL means unrestricted and 1 means allowed, so only organizations whose
            // restrictions match no user group are dropped.
            String restrictions = "(gr.accessible IS NULL OR gr.accessible = 1)";
            builder.appendWhere(restrictions);
            // Starts with AND because it is appended right after the restriction text; 'y', '1'
            // and 't' all count as a sponsor flag.
            String whereClause = " AND o.is_sponsor IN ('y', '1', 't')";
            builder.appendWhere(whereClause);
            // No grouping or having is used; the caller's selection, arguments and sort order are
            // passed through.
            return builder.query(projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return "sponsor";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}

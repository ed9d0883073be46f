/*
 * Builds one merged cursor of everything at a set of locations and serves its rows by position to
 * the list adapter. loadWithMore runs up to three event-database queries filtered by the location
 * oids: locations (only on a geo map), organizations and activities. It joins them in a
 * MergeCursor. Until loadWithMore has run, the model reports no cursor and a count of zero.
 */
package com.pelnenix.bearing.client.eventguide.map.list;

import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.StringUtility;

/**
 * ItemsAtLocationModel
 * Model for ItemsAtLocationFragment.
 */
public class ItemsAtLocationModel extends CursorModel<Object>
{
    /**
     * oids (objects IDs) for the locations in question.
     */
    private final String[] locationOids;

    /**
     * If Interactive map is in use, the OID of the map the location lives in.
     */
    private final String mapOid;

    private MergeCursor cursor;

    /**
     * Varargs lets the fragment pass either one oid or an array; a single oid becomes a
     * one-element array, while a null array stays null.
     */
    public ItemsAtLocationModel(String mapOid, String... locationOids)
    {
        this.locationOids = locationOids;
        this.mapOid = mapOid;
    }

    @Override
    public boolean hasCursor() {
        // True only after loadWithMore has built the cursor and until that cursor is closed.
        return !isClosed();
    }

    @Override
    public void closeCursor() {
        cursor.close();
    }

    @Override
    public boolean isClosed() {
        return cursor == null || cursor.isClosed();
    }

    @Override
    public Cursor getMergeCursor() {
        return this.cursor;
    }

    @Override
    public Uri getContentUri() {
        return EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "locations").build();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        // Returns the cursor itself positioned at the row, not a copy, so a caller must read the
        // row before the next getItem call moves it.
        return hasCursor() && cursor.moveToPosition(position) ? cursor : null;
    }

    @Override
    public int getCount() {
        // Zero before loadWithMore runs, so an unloaded model shows an empty list.
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Queries locations, organizations and activities and merges them into one cursor.
     * @param loadWithMore  Not used.
     */
    @Override
    public void loadWithMore(boolean loadWithMore) {

        DatabaseQueryHelper databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
        Cursor locationsCursor = generateLocationsCursor(databaseQueryHelper);
        Cursor activitiesCursor = generateActivitiesCursor(databaseQueryHelper);
        Cursor organizationsCursor = generateOrganizationsCursor(databaseQueryHelper);

        // The locations cursor is null unless the map is a geo map. Either way the merged order is
        // locations, organizations, activities, so each group stays contiguous in its own sort
        // order.
        if (locationsCursor != null) {
            cursor = new MergeCursor(new Cursor[]{locationsCursor, organizationsCursor, activitiesCursor});
        } else {
            cursor = new MergeCursor(new Cursor[]{organizationsCursor, activitiesCursor});
        }
    }

    /**
     * Generate cursor for organizations.
     * @param databaseQueryHelper
     * @return
     */
    private Cursor generateOrganizationsCursor(DatabaseQueryHelper databaseQueryHelper) {
        // The IN list is sized to locationOids, whose values are bound as the selection arguments;
        // with three oids there are three placeholders, and a null array gives an empty list,
        // which in SQLite matches no row.
        String where = "location_oid in (" + StringUtility.questionMarksSeperatedByDelimiter(locationOids == null ? 0 : locationOids.length, ",") + ")";
        String sortOrder = "organization_name ASC"; // sort by name
        Cursor orgCursor = databaseQueryHelper.cursorForQuery("v_organizations",
                new String[] { "organization_name", "oid", "location_oid", "asset_path", "asset_url" }, where,
                locationOids, null, sortOrder, null, DBContext.DBContextType.EVENT);

        // Forces the query to run now.
        if (orgCursor != null) {
            // Counting makes the cursor run its query inside loadWithMore instead of on first
            // access from the list.
            orgCursor.getCount();
        }
        return orgCursor;
    }

    /**
     * Generate activities cursor.
     * @param databaseQueryHelper
     * @return
     */
    private Cursor generateActivitiesCursor(DatabaseQueryHelper databaseQueryHelper) {
        String where = "location_oid in (" + StringUtility.questionMarksSeperatedByDelimiter(locationOids == null ? 0 : locationOids.length, ",") + ")";
        // Activities are ordered by start time rather than by name, unlike the other two groups.
        String sortOrder = "start_datetime ASC"; // sort by date
        Cursor activitiesCursor = databaseQueryHelper.cursorForQuery("v_all_activities",
                new String[] { "activity_name", "oid", "location_oid", "start_datetime", "end_datetime", "asset_path", "asset_url" }, where,
                locationOids, null, sortOrder, null, DBContext.DBContextType.EVENT);

        // Forces the query to run now.
        if (activitiesCursor != null) {
            activitiesCursor.getCount();
        }
        return activitiesCursor;
    }

    /**
     * Generate locations cursor; only for geo maps.
     * @param databaseQueryHelper
     * @return
     */
    private Cursor generateLocationsCursor(DatabaseQueryHelper databaseQueryHelper) {
        Cursor locationsCursor = null;
        // A missing map, or any type other than GEO, leaves the cursor null and drops location
        // rows from the merge.
        Map map = SyncObject.findFirstByOid(Map.class, mapOid);

        if (map != null && map.getType() == Map.MapType.GEO) {
            String where = "oid" + " in (" + StringUtility.questionMarksSeperatedByDelimiter(locationOids == null ? 0 : locationOids.length, ",") + ")";
            String sortOrder = "name" + " ASC";
            // Only name and oid are selected; the name column is what the adapter uses to
            // recognise a location row.
            locationsCursor = databaseQueryHelper.cursorForQuery("locations",
                    new String[] { "name", "oid" }, where,
                    locationOids, null, sortOrder, null, DBContext.DBContextType.EVENT);

        }

        // Forces the query to run now.
        if (locationsCursor != null) {
            locationsCursor.getCount();
        }
        return locationsCursor;
    }

}

/*
 * Serves read-only cursors over the event database that is currently open, and builds and notifies
 * the content URIs that address it. Static setup registers path patterns in a UriMatcher. query
 * reads the event oid from the first path segment and hands the match code to a per-list helper.
 * Each helper runs SQL through the StorageManager database only when that oid equals the open
 * database's oid, and returns null otherwise. Some helpers add an appointment_type filter while
 * the accept/decline feature flag is off, and several register the request URI on the cursor so
 * notifyForUri and notifyForTableDeletion can wake observers.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.invitations.model.Invitation;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;
import com.pelnenix.util.CCLogger;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only provider that serves queries against the current event database.
 *
 * URIs are built as:
 *
 *      content://authority/<eventOid>/<listName>[/<additionalSegments>]
 *
 * Queries for an event oid other than the one of the current event database return null.
 */
public class EventContentProvider extends ContentProvider {
    private static final String TAG = "EventContentProvider";

    /**
     * List names whose changes also invalidate the activity-tracks list; notifyForUri checks
     * membership here before sending its extra notification.
     */
    public static final String[] activityTracksTypes = { "group-restrictions", "schedule-items", "activities" };

    /**
     * Maps a database table name to the list names whose URIs must be notified when that table is
     * deleted; filled once by the static block below and read by notifyForTableDeletion.
     */
    private static Map<String, List<String>> tableNameToListNames = new HashMap<>();

    static {
        List<String> scheduleItems = new ArrayList<String>();
        scheduleItems.add("my-schedule");
        scheduleItems.add("activity-tracks");
        // Deleting schedule_items therefore notifies both the my-schedule and activity-tracks
        // lists of the event.
        tableNameToListNames.put("schedule_items", scheduleItems);
    }

    // Authority Uri used by the provider to match the content:// scheme
    public static final String AUTHORITY = getAuthority();

    // instance of UriMatcher to handle various stages of document list queries
    private static final UriMatcher uriMatcher;

    // reference for each type of fetch to use in the UriMatcher
    private static final int UNKNOWN           = 1000;
    /**
     * Match codes only need to be distinct. query acts on a subset of them, and any other code,
     * including those for organizations, people, pages and maps, falls to its warning branch and
     * yields null.
     */
    private static final int ORGANIZATIONS     =    1;
    private static final int ORGANIZATION      =    2;
    private static final int ACTIVITY_LIST     =    3;
    private static final int ACTIVITY_DETAIL   =    4;
    private static final int PEOPLE_LIST       =    5;
    private static final int PERSON_DETAIL     =    6;
    private static final int PAGE_LIST         =    7;
    private static final int PAGE_DETAIL       =    8;
    private static final int LOCATION_DETAIL   =   10;
    private static final int MAP_DETAIL        =   11;
    private static final int MAP_LIST          =   12;
    private static final int ATTENDEE_DETAIL   =   13;
    private static final int ATTENDEE_LIST     =   14;
    private static final int SCHEDULE_ITEMS    =   15;
    private static final int GROUP_RESTRICTIONS=   16;
    private static final int TRANSLATIONS      =   17;
    private static final int ENTITY_POLICIES   =   18;
    private static final int MEMBERSHIPS       =   19;
    private static final int NOTIFICATIONS     =   20;
    private static final int SOCIALWALL_ITEMS  =   21;
    private static final int CONTACTS          =   22;
    private static final int COMPASS_ITEMS     =   23;
    private static final int INVITATIONS       =   24;

    private static final int MULTI_LIST_ROOT   =  200;
    private static final int ACTIVITY_TRACKS   =  400;
    private static final int SCHEDULE_DATES    =  500;

    private static final int MY_SCHEDULE_ROOT  =  600;
    private static final int MY_SCHEDULE_DATES =  700;

    private static final int CUSTOM_LIST_ROOT  =  100;
    private static final int MAP_PIN_LIST      =  300;

    static {
        // Runs after AUTHORITY is assigned, because Java runs static initializers in source order,
        // so every pattern is registered under the real authority and not under a null one.
        uriMatcher          = new UriMatcher(UriMatcher.NO_MATCH);
        addUris();
    }

    /**
     * In each pattern the first wildcard segment stands for the event oid and the next segment
     * names the list. Several patterns share one code, so a list path and its longer item path are
     * handled identically by query.
     */
    private static void addUris() {
        // Organizations
        uriMatcher.addURI(AUTHORITY, "*/organizations", ORGANIZATIONS);
        uriMatcher.addURI(AUTHORITY, "*/organizations/*", ORGANIZATION);

        // Activities
        uriMatcher.addURI(AUTHORITY, "*/activities", ACTIVITY_LIST);
        uriMatcher.addURI(AUTHORITY, "*/activities/*", ACTIVITY_DETAIL);

        // People
        uriMatcher.addURI(AUTHORITY, "*/people", PEOPLE_LIST);
        uriMatcher.addURI(AUTHORITY, "*/people/*", PERSON_DETAIL);

        // Pages
        uriMatcher.addURI(AUTHORITY, "*/pages", PAGE_LIST);
        uriMatcher.addURI(AUTHORITY, "*/pages/*", PAGE_DETAIL);

        // Maps
        uriMatcher.addURI(AUTHORITY, "*/maps", MAP_LIST);
        uriMatcher.addURI(AUTHORITY, "*/maps/*", MAP_DETAIL);

        // Map Locations
        uriMatcher.addURI(AUTHORITY, "*/locations/*", LOCATION_DETAIL);

        // Attendees
        uriMatcher.addURI(AUTHORITY, "*/attendees", ATTENDEE_LIST);
        uriMatcher.addURI(AUTHORITY, "*/attendees/*", ATTENDEE_DETAIL);

        // Group Restrictions
        uriMatcher.addURI(AUTHORITY, "*/group-restrictions", GROUP_RESTRICTIONS);

        // Translations
        uriMatcher.addURI(AUTHORITY, "*/translations", TRANSLATIONS);

        // Policies
        uriMatcher.addURI(AUTHORITY, "*/entity-policies",             ENTITY_POLICIES);
        uriMatcher.addURI(AUTHORITY, "*/entity-policy-memberships",   MEMBERSHIPS);

        // Notifications
        uriMatcher.addURI(AUTHORITY, "*/notifications", NOTIFICATIONS);

        // Social wall items
        uriMatcher.addURI(AUTHORITY, "*/socialwall_items", SOCIALWALL_ITEMS);

        // Contacts
        uriMatcher.addURI(AUTHORITY, "*/contacts", CONTACTS);

        // Compass items
        uriMatcher.addURI(AUTHORITY, "*/compass-items", COMPASS_ITEMS);

        // Schedule Items
        uriMatcher.addURI(AUTHORITY, "*/schedule-items", SCHEDULE_ITEMS);
        // Both the bare list path and a path with one extra segment map to SCHEDULE_ITEMS, so
        // query ignores the extra segment and relies on the selection to narrow rows.
        uriMatcher.addURI(AUTHORITY, "*/schedule-items/*", SCHEDULE_ITEMS);

        // My schedule
        uriMatcher.addURI(AUTHORITY, "*/my-schedule", MY_SCHEDULE_ROOT );
        uriMatcher.addURI(AUTHORITY, "*/my-schedule/*", MY_SCHEDULE_ROOT );

        // My schedule dates
        uriMatcher.addURI(AUTHORITY, "*/my_schedule_dates", MY_SCHEDULE_DATES );

        // Custom Lists
        uriMatcher.addURI(AUTHORITY, "*/custom-lists", CUSTOM_LIST_ROOT);
        uriMatcher.addURI(AUTHORITY, "*/multi-level-lists", MULTI_LIST_ROOT);
        uriMatcher.addURI(AUTHORITY, "*/multi-level-lists/*", MULTI_LIST_ROOT);
        uriMatcher.addURI(AUTHORITY, "*/custom-lists/*", CUSTOM_LIST_ROOT);

        // Activity tracks
        uriMatcher.addURI(AUTHORITY, "*/activity-tracks", ACTIVITY_TRACKS);
        uriMatcher.addURI(AUTHORITY, "*/activity-tracks/*", ACTIVITY_TRACKS);

        // Schedule dates
        uriMatcher.addURI(AUTHORITY, "*/schedule_dates", SCHEDULE_DATES );

        // Map Pin Lists
        uriMatcher.addURI(AUTHORITY, "*/map*/locations*/", MAP_PIN_LIST );

        // Single segment queries
        uriMatcher.addURI(AUTHORITY, "*/", UNKNOWN);

        // Invitations
        uriMatcher.addURI(AUTHORITY, "*/invitations", INVITATIONS);
    }

    @Override
    public boolean onCreate() {
        // No setup is needed here, because each query fetches the database from StorageManager.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Get db table and type for passed in uri
        // Build query based on in incoming passed in values
        // Return query object

        String eventOid = uri.getPathSegments().get(0);
        // Stays null for unmatched URIs and for helpers that reject the oid, so callers must
        // handle a null cursor. A URI with no path segments makes the get(0) above throw before
        // any matching.
        Cursor c = null;
        switch (uriMatcher.match(uri)) {
            case ACTIVITY_LIST:
                c = handleActivity(eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case ACTIVITY_TRACKS:
                // Registers the request URI on the cursor so a later notifyChange on the
                // activity-tracks list URI, as sent by notifyForUri, can reach it.
                c = handleTracks(eventOid, "a_v_schedule_activity_tracks", projection, selection, selectionArgs, sortOrder);
                setNotificationUriForCursor(c, uri);
                break;
            case SCHEDULE_DATES :
                // Schedule dates and my-schedule dates share handleScheduleDates and differ only
                // in the outline view they read; the caller's projection, selection and sortOrder
                // are not passed on.
                c = handleScheduleDates("a_v_schedule_activity_tracks_outline", uri, eventOid, selectionArgs);
                break;
            case SCHEDULE_ITEMS:
                c = handleScheduleItems(eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case MY_SCHEDULE_ROOT :
                c = handleMySchedule(eventOid, projection, selection, selectionArgs, sortOrder );
                break;
            case MY_SCHEDULE_DATES :
                c = handleScheduleDates("a_v_my_schedule_activity_tracks_outline", uri, eventOid, selectionArgs);
                break;
            case NOTIFICATIONS :
                c = queryNotifications(uri, eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case SOCIALWALL_ITEMS :
                c = querySocialWallItems(uri, eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case CONTACTS :
                c = queryContacts(uri, eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case COMPASS_ITEMS :
                c = queryCompassItems(uri, eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            case INVITATIONS :
                c = queryInvitations(uri, eventOid, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                // Unmatched and unhandled codes only log a warning; c stays null.
                CCLogger.warn(TAG, "query: ", "implementation not defined and will be ignored.  uri=" + uri);
        }

        return c;
    }

    /**
     * Central guard that runs the query only when oid matches the event database StorageManager
     * has open, and otherwise returns null without touching any database. groupBy, having and
     * limit pass straight to the query builder.
     */
    private Cursor handleQuery(String oid, String specificTable, String[] projection, String selection,
                               String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        Cursor c;
        SQLiteQueryBuilderHolder queryBuilder;

        // Protect against querying the wrong database
        if (oid.equals(StorageManager.getEventDatabaseOid())) {
            // Query the event specific database
            queryBuilder = StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();
            // setTables comes before the query so the builder targets this call's table or view.
            queryBuilder.setTables(specificTable);
            c = queryBuilder.query(projection, selection, selectionArgs, groupBy, having, sortOrder, limit);

        } else {
            c = null;
        }

        return c;
    }

    private Cursor handleActivity(String oid, String[] projection, String selection,
                                               String[] selectionArgs, String sortOrder) {
        return handleQuery(oid, "activities", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    private Cursor handleTracks(String oid, String specificTable, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder) {
        // Grouping by oid collapses the view to one row per oid, so a track appears once even when
        // the view yields several rows for it.
        return handleQuery(oid, specificTable, projection, selection, selectionArgs, "oid", null, sortOrder, null);

    }

    private Cursor handleScheduleItems(String oid, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder) {
        if (!ApplicationSettings.isFeatureEnabled("appt_integ_accept_decline")) {
            // While the accept/decline feature is off, external appointments are excluded. A null
            // selection becomes the always-true "1" so the appended AND still forms valid SQL; for
            // example selection "track = ?" with args ["T1"] becomes "track = ? AND (
            // appointment_type IS NULL OR appointment_type!= ? )" with args ["T1", "external"].
            selection = (selection == null ? "1" : selection) + " AND ( appointment_type IS NULL OR appointment_type!= ? )";
            if ( selectionArgs != null ) {
                List<String> temp = new ArrayList<String>(Arrays.asList(selectionArgs));
                temp.add("external");
                // toArray receives an array one element too short, so it allocates a new one of
                // the right size. The added value is last, matching the placeholder appended last.
                selectionArgs = temp.toArray(selectionArgs);
            }
            else {
                // With no caller args, "external" is the only bound value, so the caller's
                // selection must itself have no placeholders.
                selectionArgs = new String[]{"external"};
            }
        }
        return handleQuery(oid, "schedule_items", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    private Cursor handleMySchedule(String oid, String[] projection, String selection,
                       String[] selectionArgs, String sortOrder ) {

        Cursor c;

        // Protect against querying the wrong database
        if (oid.equals(StorageManager.getEventDatabaseOid())) {
            if (!ApplicationSettings.isFeatureEnabled("appt_integ_accept_decline")) {
                // ifnull turns a NULL appointment_type into the empty string, so rows without a
                // type pass the != test instead of evaluating to NULL and being dropped.
                selection = (selection == null ? "1" : selection) + " AND ifnull(appointment_type, '') != ? ";
                if ( selectionArgs != null ) {
                    List<String> temp = new ArrayList<String>(Arrays.asList(selectionArgs));
                    temp.add("external");
                    selectionArgs = temp.toArray(selectionArgs);
                }
                else {
                    selectionArgs = new String[]{"external"};
                }
            }
            c = handleQuery(oid, "a_v_my_schedule_activity_tracks", projection, selection, selectionArgs, null, null, sortOrder, null);
        } else {
            c = null;
        }

        return c;
    }

    private Cursor handleScheduleDates(String tableName, Uri uri, String oid, String[] selectionArgs)
    {
        Cursor c = null;
        // Requires exactly two selection args, the current date and the upper date bound, both
        // compared as text with start_datetime. Any other count, an empty value or another event
        // oid gives a null cursor.
        if (oid.equals(StorageManager.getEventDatabaseOid()) && (selectionArgs !=null) && (selectionArgs.length == 2))
        {
            boolean includeAppType = false;
            // The appointment_type column and filter apply only to the my-schedule outline, and
            // only while the accept/decline feature is off.
            if (tableName.equals("a_v_my_schedule_activity_tracks_outline") && !ApplicationSettings.isFeatureEnabled("appt_integ_accept_decline")) {
                includeAppType = true;
            }
            String currentDate = selectionArgs[0];
            String validDates = selectionArgs[1];

            if (!TextUtils.isEmpty(currentDate) && !TextUtils.isEmpty(validDates)) {
                SQLiteQueryBuilderHolder queryBuilder = StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();
                Map<String, String> dateToTextMap = new HashMap<String, String>();
                // Localized labels are embedded as SQL string literals, so each single quote is
                // doubled to keep the literal closed.
                String beforeEvent = ApplicationDelegate.getContext().getResources().getString(R.string.schedule_schedule_before_event)
                        .replace("'","''");
                String afterEvent = ApplicationDelegate.getContext().getResources().getString(R.string.schedule_schedule_after_event)
                        .replace("'","''");
                // Rows before currentDate collapse into the before-event label and rows after
                // validDates into the after-event label. The rest fall into one bucket per day,
                // formatted as year, month, day and weekday number separated by spaces. The year
                // leads and month and day are zero-padded, so text order matches date order.
                dateToTextMap.put("display_text", "CASE " +
                        " WHEN start_datetime < '" + currentDate.replace("'","''") + "' THEN '" + beforeEvent +
                        "' WHEN start_datetime > '" + validDates.replace("'","''") + "' THEN '" + afterEvent +
                        "' ELSE strftime('%Y %m %d %w', start_datetime) END AS display_text");
                // Because rows are grouped by display_text, each bucket yields one row whose _id
                // is the smallest rowid in it, which gives cursor adapters an id per row.
                dateToTextMap.put("_id", "MIN(rowid) AS _id");

                if (includeAppType) {
                        dateToTextMap.put("appointment_type", "appointment_type AS appointment_type");
                }
                // The query below passes a null projection and relies on this map for its columns.
                queryBuilder.setProjectionMap(dateToTextMap);
                queryBuilder.setTables(tableName);

                // Sorts the before-event bucket first and the after-event bucket last, with the
                // day buckets between them in ascending text order.
                String orderByClause = "CASE WHEN display_text = '" + beforeEvent + "' THEN 0 WHEN display_text = '" + afterEvent + "' THEN 2 ELSE 1 END, display_text asc";
                String userIdent = uri.getQueryParameter("user_ident");
                String ignoreState = uri.getQueryParameter("ignore_state");
                String selection = null;
                // These query parameters come from buildMyScheduleDatesUri. When both are present,
                // the caller's args are replaced: userIdent binds first and ignoreState binds to
                // the my_invitation_state test. Binding lines up only if the criteria text holds
                // exactly one placeholder.
                if (!TextUtils.isEmpty(userIdent) && !TextUtils.isEmpty(ignoreState)) {
                    selection = "((" + ScheduleCriteriaHelper.getUserFilterCriteria() + ") AND ifnull(my_invitation_state, '') != ?)";
                    selectionArgs = new String[] {userIdent, ignoreState};
                    if (includeAppType){
                        selection += " AND (appointment_type IS NULL OR appointment_type!= ?)";
                        List<String> temp = new ArrayList<String>(Arrays.asList(selectionArgs));
                        temp.add("external");
                        selectionArgs = temp.toArray(selectionArgs);
                    }
                }
                else if (includeAppType) {
                    selection = "appointment_type IS NULL OR appointment_type!= ?";
                    selectionArgs = new String[]{"external"};
                }
                else {
                    // With neither filter there is no selection, and the two date args, already
                    // used inline, are not bound.
                    selectionArgs = null;
                }
                // Groups by display_text so each bucket is one row; no limit is passed.
                c = queryBuilder.query(null, selection, selectionArgs, "display_text", null, orderByClause);
            }
        }

        return c;
    }

    private Cursor queryNotifications(Uri uri, String eventOid, String[] projection, String selection, String[] selectionargs, String sortOrder) {
        // Same guard as handleQuery, and the cursor is then registered for change notification on
        // the request URI; the social wall, contacts and compass helpers below follow the same
        // pattern.
        Cursor c = handleQuery(eventOid, "notifications", projection, selection, selectionargs, null, null, sortOrder, null);
        setNotificationUriForCursor(c, uri);
        return c;
    }

    private Cursor queryInvitations(Uri uri, String eventOid, String[] projection, String selection, String[] selectionargs, String sortOrder) {
        Cursor c = null;

        // Same oid guard as handleQuery, over a joined source. invitee rows are non-organizer
        // invitees, requester rows the organizer, and requester_info the attendee with the
        // organizer's ident. LEFT joins keep items that lack such rows, and an item with several
        // non-organizer invitees yields one row per invitee.
        if (eventOid.equals(StorageManager.getEventDatabaseOid())) {
            SQLiteQueryBuilderHolder queryBuilder = StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();
            queryBuilder.setTables("schedule_items" +
                    " LEFT OUTER JOIN schedule_item_invitees AS invitee" +
                    " ON invitee.schedule_item_oid = schedule_items.oid" +
                    " AND invitee.is_organizer = 0" +
                    " LEFT OUTER JOIN schedule_item_invitees AS requester" +
                    " ON requester.schedule_item_oid = schedule_items.oid" +
                    " AND requester.is_organizer = 1" +
                    " LEFT OUTER JOIN attendees AS requester_info" +
                    " ON requester_info.ident = requester.ident"
            );

            // The projection map turns the column names callers request into expressions over the
            // joined aliases.
            queryBuilder.setProjectionMap(Invitation.getProjection());
            c = queryBuilder.query(projection, selection, selectionargs, null, null, sortOrder);
        }

        // Called even when c is null, which the helper skips.
        setNotificationUriForCursor(c, uri);
        return c;
    }

    /**
     * Null cursors and a missing resolver are both ignored, so callers can pass any helper result
     * straight through.
     */
    private void setNotificationUriForCursor(@Nullable Cursor c, @NonNull Uri uri) {
        if (c != null) {
            final ContentResolver contentResolver = getContext().getContentResolver();
            if (contentResolver != null) {
                c.setNotificationUri(contentResolver, uri);
            }
        }
    }

    private Cursor querySocialWallItems(Uri uri, String eventOid, String[] projection, String selection, String[] selectionargs, String sortOrder) {
        Cursor c = handleQuery(eventOid, "socialwall_items", projection, selection, selectionargs, null, null, sortOrder, null);
        setNotificationUriForCursor(c, uri);
        return c;
    }

    private Cursor queryContacts(Uri uri, String eventOid, String[] projection, String selection, String[] selectionargs, String sortOrder) {
        Cursor c = handleQuery(eventOid, "contacts", projection, selection, selectionargs, null, null, sortOrder, null);
        setNotificationUriForCursor(c, uri);
        return c;
    }

    private Cursor queryCompassItems(Uri uri, String eventOid, String[] projection, String selection, String[] selectionargs, String sortOrder) {
        Cursor c = handleQuery(eventOid, "compass_items", projection, selection, selectionargs, null, null, sortOrder, null);
        setNotificationUriForCursor(c, uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Return the MIME type of the data at the given URI.
        String mimeType = null;
        // Only custom-lists, locations and maps paths get a MIME type, each of the directory kind;
        // every other URI, including those query serves, gets null. The second segment is checked
        // because the first holds the event oid.
        List<String> pathSegments = uri.getPathSegments();

        if (pathSegments != null && pathSegments.size() >= 2) {
            Object pathMarker = pathSegments.get(1);
            String authority = getAuthority();

            if ("custom-lists".equals(pathMarker)) {
                mimeType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority + ".custom-lists";
            }
            else if ("locations".equals(pathMarker)) {
                mimeType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority + ".locations";
            }
            else if ("maps".equals(pathMarker)) {
                // A maps path whose fifth segment is locations describes a location list; for
                // example oid/maps/M1/x/locations gets the locations type, while oid/maps/M1 gets
                // the maps type.
                if (pathSegments.size() >= 5 && "locations".equals(pathSegments.get(4))) {
                    mimeType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority + ".locations";
                }
                else {
                    mimeType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority + ".maps";
                }
            }
        }

        return mimeType;
    }

    /**
     * None of the write entry points change data: insert returns no row URI, and delete and update
     * report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Writes are not supported
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writes are not supported
        return 0;
    }

    @NonNull
    private static Uri.Builder getBaseAuthority( @NonNull String org ) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme( ContentResolver.SCHEME_CONTENT );
        builder.authority(getAuthority());

        builder.appendPath(org);

        return builder;
    }

    @NonNull
    public static Uri.Builder buildListUri(@Nullable Event event, @NonNull String listName) {
        // Delegates to buildBasicList, so a null event or an empty oid yields a bare builder.
        return buildBasicList(event, listName);
    }

    /**
     * Build an entity Uri for the given entity name.  If the event is null or its oid is empty
     * then an empty builder is returned.
     * @param event the event
     * @param entityName entity name
     * @return The uri builder with event oid and entity name supplied as the "path"
     */
    @NonNull
    public static Uri.Builder buildEntityUri(@Nullable Event event, @NonNull String entityName) {
        // A null event becomes a null oid, which buildBasicList treats like an empty one.
        return buildEntityUri(event != null ? event.getOid() : null, entityName);
    }

    @NonNull
    public static Uri.Builder buildEntityUri(@Nullable String organizationId, @NonNull String entityName) {
        // The id becomes the first path segment, the one handleQuery compares with the oid of the
        // open event database.
        return buildBasicList(organizationId, entityName);

    }

    /**
     * Build a Uri with event oid and list name appended
     * @param event CE Event
     * @param listName list name
     * @return The uri builder with event oid and list name supplied as the "path"
     */
    @NonNull
    private static Uri.Builder buildBasicList(@Nullable Event event, @NonNull String listName ) {
        if ( event == null ) {
            return new Uri.Builder();
        }

        return buildBasicList(event.getOid(), listName);
    }


    /**
     * Build a Uri with event oid and list name appended
     * @param eventOid CE Event Oid
     * @param listName list name
     * @return The uri builder with event oid and list name supplied as the "path"
     */
    @NonNull
    private static Uri.Builder buildBasicList(@Nullable String eventOid, @NonNull String listName) {
        if (TextUtils.isEmpty(eventOid)) {
            // A bare builder carries no scheme, authority or path.
            return new Uri.Builder();
        }

        Uri.Builder builder = getBaseAuthority( eventOid );
        builder.appendPath(listName);
        return builder;
    }

    public static Uri buildMyScheduleDatesUri(Event event) {
        // The list name matches the my_schedule_dates pattern, and handleScheduleDates reads back
        // the two query parameters to filter by the current user and drop items in the declined
        // state.
        Uri.Builder builder = buildListUri(event, "my_schedule_dates" );
        builder.appendQueryParameter("user_ident", User.getInstance().getIdent());
        builder.appendQueryParameter("ignore_state", ScheduleItemInvitee.State.DECLINED.value());
        return builder.build();
    }

    /**
     * First notifies observers of the URI itself. A URI matching the group-restrictions pattern
     * also notifies the same event's activity-tracks list, because group-restrictions is listed in
     * activityTracksTypes. With a null event that second URI comes from a bare builder.
     */
    public static void notifyForUri(Uri uri, Event event, ContentResolver resolver) {
        resolver.notifyChange(uri, null);
        String targetId = null;
        switch (uriMatcher.match(uri)) {
            case GROUP_RESTRICTIONS:
                targetId = "group-restrictions";
                break;
            default:
                targetId = null;
        }

        // targetId is null for every other match code, and null is not in the list, so only
        // group-restrictions reaches the second notification.
        if (Lists.newArrayList(activityTracksTypes).contains(targetId)) {
            resolver.notifyChange(buildListUri(event, "activity-tracks").build(), null);
        }
    }

    public static void notifyForTableDeletion(@NonNull String table, @NonNull String eventOid, @NonNull ContentResolver contentResolver) {
        // Any table without an entry, which here means any table but schedule_items, sends no
        // notification.
        List<String> listNames = tableNameToListNames.containsKey(table) ? tableNameToListNames.get(table) : null;
        if (listNames != null) {
            for (String listName : listNames) {
                contentResolver.notifyChange(buildBasicList(eventOid, listName).build(), null);
            }
        }
    }

    /**
     * AUTHORITY holds this value once, while getType and the builders call it directly, so the
     * matcher, the MIME types and the built URIs all use the same authority.
     */
    private static String getAuthority () {
        return "com.pelnenix.appsrByx6uIp6.event.provider";
    }
}

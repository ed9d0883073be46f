/*
 * Copies the user's visible, non-declined schedule items into a local Android calendar for the
 * selected event through the CalendarContract provider. Callers call createCalendar first to
 * insert or refresh the calendar row, then exportEvents, which finds that calendar and inserts or
 * updates one event per item. A calendar is matched by account name "com.pelnenix." plus the
 * selected event OID and the local account type. Events are matched by CUSTOM_APP_URI holding the
 * schedule item OID, so a repeat export updates existing events rather than adding duplicates. The
 * Context is held weakly, and each public entry point returns false once it has been collected.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.export;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.GroupRestriction;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;

/**
 * Export schedule items to a local calendar of the selected event.
 */
public class CalendarExporter {
    //============================================
    //region Variables
    private static final String TAG = CalendarExporter.class.getSimpleName();

    /**
     * Held weakly so the exporter does not keep the Context alive; each method re-reads it and
     * treats null as failure.
     */
    private WeakReference<Context> contextRef;
    /**
     * Filled on first use by getFilteredScheduleItem and never cleared, so later schedule changes
     * need a new exporter instance.
     */
    private List<ScheduleItem> filteredScheduleItem;
    /**
     * Stays 0 until getCalendarEventContentValues runs during exportEvents, then holds the number
     * of events built.
     */
    private int calendarEventCount;

    //endregion

    //============================================
    //region Constructors

    public CalendarExporter(Context context) {
        contextRef = new WeakReference<>(context);
    }

    //endregion

    //============================================
    //region Methods
    public boolean createCalendar(String ownerAccount, int color) {
        Context context = contextRef.get();
        if (context == null) {
            CCLogger.error(TAG, "createCalendar", "Unable to create calendar. Context is undefined.");
            return false;
        }

        // Null here means no event is selected, so nothing is written.
        ContentValues baseCalendarValues = getCalendarContentValues(ownerAccount, color);
        if (baseCalendarValues == null) {
            return false;
        }

        //Build uri for content provider and include attributes.
        Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        // The account name and type in the URI must match the row values, and
        // CALLER_IS_SYNCADAPTER lets the app write calendar columns that the provider reserves for
        // sync adapters.
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "com.pelnenix." + Event.getSelectedEventOid());
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");

        // Returns -1 when no matching calendar exists or the context is gone, which sends control
        // to the insert branch.
        long calendarId = getCalendarId();
        if (calendarId != -1) {
            //Calendar already exists. No need to create a new one.
            //Update existing calendar values in case event details changed.
            ContentValues updateValues = getUpdateCalendarContentValues(baseCalendarValues);
            //Build uri for update operation.
            Uri updateUri = ContentUris.withAppendedId(builder.build(), calendarId);
            // The row id is appended to the sync-adapter URI, so the update keeps sync-adapter
            // rights and changes only that calendar.
            context.getContentResolver().update(updateUri, updateValues, null, null);
        } else {
            // The URI that insert returns is ignored, so the method reports true even if the
            // provider inserts nothing.
            context.getContentResolver().insert(builder.build(), baseCalendarValues);
        }

        return true;
    }

    public boolean exportEvents() {
        Context context = contextRef.get();
        if (context == null) {
            CCLogger.error(TAG, "exportEvents", "Unable to export events. Context is undefined.");
            return false;
        }

        // Works only after createCalendar has created the calendar for the currently selected
        // event.
        long calendarId = getCalendarId();

        if (calendarId == -1) {
            CCLogger.error(TAG, "exportEvents", "Unable to get export events. Calendar does not exist.");
            return false;
        }

        List<ContentValues> calendarEventValuesList = getCalendarEventContentValues(calendarId);
        for (ContentValues calendarEventValues : calendarEventValuesList) {
            String customAppUri = calendarEventValues.getAsString(CalendarContract.Events.CUSTOM_APP_URI);
            // This lookup matches CUSTOM_APP_URI across every calendar on the device, not only
            // this calendar id.
            long eventId = getEventId(customAppUri);
            if (eventId == -1) {
                //Event doesn't exist on calendar. Create a new event.
                context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, calendarEventValues);
            } else {
                //Event already exists on calendar. Update existing event.
                ContentValues updateValues = getUpdateEventContentValues(calendarEventValues);
                Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                // Only the five fields from getUpdateEventContentValues change; calendar id,
                // availability and the other flags keep their stored values.
                context.getContentResolver().update(updateUri, updateValues, null, null);
            }
        }
        return true;
    }

    ContentValues getUpdateEventContentValues(ContentValues eventValues) {
        //Since Content Values is just a class wrapper around HashMap with extra methods,
        // we'll have to get values from the original content values object into a new one
        //for the update operation.
        //We also don't want to overwrite other fields such as availability, calendar_id
        //allDay, etc. since those might have changed for certain events.
        ContentValues updateValues = new ContentValues();

        updateValues.put(CalendarContract.Events.DESCRIPTION, eventValues.getAsString(CalendarContract.Events.DESCRIPTION));
        updateValues.put(CalendarContract.Events.DTSTART, eventValues.getAsLong(CalendarContract.Events.DTSTART));
        updateValues.put(CalendarContract.Events.DTEND, eventValues.getAsLong(CalendarContract.Events.DTEND));
        updateValues.put(CalendarContract.Events.TITLE, eventValues.getAsString(CalendarContract.Events.TITLE));
        // A key missing from the source gives null here, so the update clears that column; for
        // example, an item with no location clears EVENT_LOCATION on the existing event.
        updateValues.put(CalendarContract.Events.EVENT_LOCATION, eventValues.getAsString(CalendarContract.Events.EVENT_LOCATION));

        return updateValues;
    }

    /**
     * Builds the full row used for a first insert and as the source for later calendar updates.
     */
    ContentValues getCalendarContentValues(String ownerAccount, int color) {
        Event selectedEvent = Event.getSelectedEvent();
        if (selectedEvent == null) {
            CCLogger.error(TAG, "getCalendarContentValues", "Unable to get calendar content values. No event is selected.");
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, selectedEvent.getShortName());
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, selectedEvent.getName());
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        // The calendar uses the device's default zone, while each event gets the selected event's
        // own zone.
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Must stay identical to the account name used in createCalendar's URI and in
        // getCalendarId, or the calendar will not be found again.
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, "com.pelnenix." + selectedEvent.getOid());
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        return values;
    }

    /**
     * Copies only name, display name, color and time zone, so account, owner and access level stay
     * as first inserted.
     */
    ContentValues getUpdateCalendarContentValues(ContentValues calendarValues) {
        //Since Content Values is just a class wrapper around HashMap with extra methods,
        // we'll have to get values from the original content values object into a new one
        //for the update operation.
        ContentValues updateValues = new ContentValues();

        updateValues.put(CalendarContract.Calendars.NAME, calendarValues.getAsString(CalendarContract.Calendars.NAME));
        updateValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarValues.getAsString(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
        updateValues.put(CalendarContract.Calendars.CALENDAR_COLOR, calendarValues.getAsInteger(CalendarContract.Calendars.CALENDAR_COLOR));
        updateValues.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, calendarValues.getAsString(CalendarContract.Calendars.CALENDAR_TIME_ZONE));

        return updateValues;
    }

    private long getCalendarId() {
        Context context = contextRef.get();
        if (context == null) {
            CCLogger.error(TAG, "getCalendarId", "Unable to get calendar id. Context is not defined.");
            return -1;
        }

        String[] projection = {CalendarContract.Calendars._ID};
        String[] selectionArgs = new String[]{"com.pelnenix." + Event.getSelectedEventOid(), CalendarContract.ACCOUNT_TYPE_LOCAL};
        String selection = CalendarContract.Calendars.ACCOUNT_NAME +
                " = ? " +
                "AND " + CalendarContract.Calendars.ACCOUNT_TYPE +
                " = ? ";
        // Parameterised selection: the two "?" placeholders are bound in order to account name and
        // local account type.
        Cursor calendarCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, selection, selectionArgs, null);
        if (calendarCursor == null) {
            return -1;
        }
        try {
            if (calendarCursor.moveToFirst()) {
                // Only the first matching row is used if several calendars share the account.
                return calendarCursor.getLong(0);
            }
        } finally {
            // The finally block closes the cursor even when the method returns from inside the
            // try.
            calendarCursor.close();
        }

        return -1;
    }

    private long getEventId(String customAppUri) {
        Context context = contextRef.get();
        if (context == null) {
            CCLogger.error(TAG, "getEventId", "Unable to get event id. Context is not defined.");
            return -1;
        }

        String[] projection = new String[]{CalendarContract.Events._ID};
        String[] selectionArgs = new String[]{customAppUri};
        String selection = CalendarContract.Events.CUSTOM_APP_URI +
                " = ? ";
        // Matches on CUSTOM_APP_URI alone; for example, an item OID "abc" finds any event whose
        // custom URI is "abc".
        final Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }

        return -1;
    }

    @SuppressLint("InlinedApi")
    List<ContentValues> getCalendarEventContentValues(long calendarId) {
        List<ContentValues> contentValuesList = new ArrayList<>();
        // Uses the cached filtered list, so it builds one ContentValues entry per visible,
        // non-declined item.
        for (ScheduleItem scheduleItem : getFilteredScheduleItem()) {
            ContentValues values = new ContentValues();
            String description;
            String location;
            // For "activities" items, description and location come from the linked Session when
            // found; otherwise the item's own note and location are used.
            if ("activities".equals(scheduleItem.getEntityTableName())) {
                Session session = Session.findFirstByOid(Session.class, scheduleItem.getEntityRecordOid());
                description = session != null ? session.getSessionDescription() : scheduleItem.getNote();
                location = session != null ? session.getLocationName() : scheduleItem.getLocation();
            } else {
                description = scheduleItem.getNote();
                location = scheduleItem.getLocation();
            }
            if (!TextUtils.isEmpty(description)) {
                //Strip html out of description.
                values.put(CalendarContract.Events.DESCRIPTION, Jsoup.parse(description).text());
            }
            if (!TextUtils.isEmpty(location)) {
                values.put(CalendarContract.Events.EVENT_LOCATION, location);
            }

            Date startDate = scheduleItem.getStartDatetime();
            // A null start or end date leaves DTSTART or DTEND out of the row instead of writing a
            // value.
            if (startDate != null) {
                values.put(CalendarContract.Events.DTSTART, startDate.getTime());
            }

            Date endDate = scheduleItem.getEndDatetime();
            if (endDate != null) {
                values.put(CalendarContract.Events.DTEND, endDate.getTime());
            }
            values.put(CalendarContract.Events.TITLE, scheduleItem.getName());
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

            // Read for every item, but it is the same selected-event zone each time, and it is
            // omitted when no zone is available.
            TimeZone eventTimeZone = Event.getSelectedEventTimeZone();
            if (eventTimeZone != null) {
                values.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimeZone.getID());
            }

            values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PUBLIC);
            values.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Events.STATUS_CONFIRMED);
            values.put(CalendarContract.Events.ALL_DAY, 0);   // 0 for false, 1 for true
            values.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, 1);  //Guests can invite other attendees.
            values.put(CalendarContract.Events.GUESTS_CAN_MODIFY, 0);  //Guests cannot modify the event.
            values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);  //Set busy availability.
            // getEventId searches this column on later exports to decide between insert and
            // update.
            values.put(CalendarContract.Events.CUSTOM_APP_URI, scheduleItem.getOid());  //Use schedule item OID

            contentValuesList.add(values);
        }
        // Records the number built, so getCalendarEventCount reflects the last call.
        calendarEventCount = contentValuesList.size();

        return contentValuesList;
    }

    public int getCalendarEventCount() {
        return calendarEventCount;
    }

    public List<ScheduleItem> getFilteredScheduleItem() {
        if (filteredScheduleItem != null) {
            return filteredScheduleItem;
        }

        // Loaded only on the first call; the result is stored in filteredScheduleItem and returned
        // from then on.
        List<ScheduleItem> scheduleItems = ScheduleItem.findAllNonDeclinedScheduleItems();
        List<ScheduleItem> filteredItems = new ArrayList<>();
        for (ScheduleItem item : scheduleItems) {
            // Keeps only items whose linked entity the current user may view under group
            // restrictions.
            if (GroupRestriction.isUserAllowedToViewEntity(item.getEntityTableName(), item.getEntityRecordOid())) {
                filteredItems.add(item);
            }
        }
        filteredScheduleItem = filteredItems;
        return filteredScheduleItem;
    }
    //endregion
}

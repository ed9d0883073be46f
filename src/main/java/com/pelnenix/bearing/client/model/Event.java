package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the app's event directory, stored in the app database. Its columns carry the keys of the
 * event JSON the server sends (directory list, download info, event fetch), plus the local columns
 * is_downloaded, database_url and event_secret.
 * <br/>
 * One event at a time is the selected event: selecting it points {@link StorageManager} at its database,
 * so every EVENT model reads and writes that event's data.
 */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "events")
public class Event extends SyncObject implements Parcelable {
    private static final String TAG = "Event";

    public static final String NAME = "name";
    public static final String SHORT_NAME = "short_name";
    public static final String DESCRIPTION = "description";
    public static final String LOCALITY = "locality";
    public static final String ICON_URL = "icon_url";
    public static final String START_DATE = "start_date";          // yyyy-MM-dd, in the event's time zone
    public static final String END_DATE = "end_date";              // yyyy-MM-dd, last day of the event
    public static final String TIME_ZONE = "time_zone";            // time zone id
    public static final String FEATURES = "features";              // JSON array of Feature values
    public static final String APPOINTMENT_MODE = "appointment_mode"; // native | external | other | none
    public static final String SESSION_SCHEDULING_ENABLED = "session_scheduling_enabled";
    public static final String SESSION_CAPACITY_INTEGRATION_ENABLED = "session_capacity_integration_enabled";
    public static final String MY_SCHEDULE_ENABLED = "my_schedule_enabled";
    public static final String CHECKIN_ENABLED = "checkin_enabled";
    public static final String CC_BRANDING = "cc_branding";
    public static final String PREVIEW = "preview";
    public static final String LOGIN_REQUIRED = "login_required";
    public static final String INVITE_ONLY = "invite_only";
    public static final String IS_PRIVATE = "is_private";
    public static final String IS_HIDDEN = "is_hidden";
    public static final String PUBLISHED = "published";
    public static final String IS_DOWNLOADED = "is_downloaded";
    public static final String DATABASE_URL = "database_url";
    public static final String EVENT_SECRET = "event_secret";
    public static final String SYNC_URL = "sync_url";
    public static final String GAME_SETTINGS_URL = "game_settings_url";
    public static final String DEFAULT_HOME = "default_home";      // e.g. guide | activity_feed
    public static final String CONTENT_MODE = "content_mode";      // standard | limited
    public static final String FEEDS = "feeds";                    // JSON text: {"social": the social wall's URL}

    private static final String[] STRING_COLUMNS = {NAME, SHORT_NAME, DESCRIPTION, LOCALITY, ICON_URL, START_DATE, END_DATE,
            TIME_ZONE, APPOINTMENT_MODE, DATABASE_URL, EVENT_SECRET, SYNC_URL, GAME_SETTINGS_URL, DEFAULT_HOME, CONTENT_MODE, FEEDS};
    private static final String[] BOOLEAN_COLUMNS = {SESSION_SCHEDULING_ENABLED, SESSION_CAPACITY_INTEGRATION_ENABLED,
            MY_SCHEDULE_ENABLED, CHECKIN_ENABLED, CC_BRANDING, PREVIEW, LOGIN_REQUIRED, INVITE_ONLY, IS_PRIVATE, IS_HIDDEN,
            PUBLISHED, IS_DOWNLOADED};

    /** The event features that the client switches on, as listed in the event's {@code features}. */
    public enum Feature {
        ATTENDEE_APPOINTMENTS("attendee_appointments"),
        EXTERNAL_SHARING("external_sharing"),
        GAME("game"),
        HIDE_EVENT_SCHEDULE("hide_event_schedule"),
        MESSAGING("messaging"),
        MY_BADGE("my_badge"),
        POLL("poll"),
        SESSION_RULES("session_rules"),
        SURVEY("survey");

        private final String value;

        Feature(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    private static volatile Event selectedEvent;
    private static volatile JSONObject selectedEventJSON;

    public Event() {
        super();
    }

    public Event(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // ///////////////////////////////////////////////////////
    // SELECTED EVENT
    // ///////////////////////////////////////////////////////

    @Nullable
    public static Event getSelectedEvent() {
        return selectedEvent;
    }

    @Nullable
    public static String getSelectedEventOid() {
        Event event = selectedEvent;
        return event == null ? null : event.getOid();
    }

    /**
     * @return the JSON of the selected event, or null when no event is selected
     */
    @Nullable
    public static JSONObject getSelectedEventJSON() {
        return selectedEventJSON;
    }

    /**
     * @return the selected event's time zone, or the device's when no event is selected
     */
    @NonNull
    public static TimeZone getSelectedEventTimeZone() {
        Event event = selectedEvent;
        return event == null ? TimeZone.getDefault() : event.getEventTimeZone();
    }

    /**
     * Selects the stored event with the given oid, or clears the selection when there is none.
     */
    public static void setSelectedEvent(@Nullable String eventOid) {
        setSelectedEvent(TextUtils.isEmpty(eventOid) ? null : findFirstByOid(Event.class, eventOid));
    }

    /**
     * Selects the event (null clears the selection) and opens the EVENT database context on its database.
     */
    public static synchronized void setSelectedEvent(@Nullable Event event) {
        String previousOid = getSelectedEventOid();
        String oid = event == null ? null : event.getOid();
        if (event != null && oid == null) {
            CCLogger.warn(TAG, "setSelectedEvent", "cannot select an event without an oid");
            event = null;
        }
        selectedEvent = event;
        selectedEventJSON = event == null ? null : event.toJSON();
        StorageManager.setEventDatabaseOid(oid);
        if (!TextUtils.equals(previousOid, oid)) {
            HostProviderManager.resetDataCenterToDefault();
        }
    }

    /**
     * Replaces the selected event by a newer copy of it (e.g. fetched from the server). Columns the new copy
     * lacks (local ones such as is_downloaded) are kept from the selected event.
     *
     * @return true if the event is the selected event and was updated, false otherwise
     */
    public static synchronized boolean updateSelectedEvent(@Nullable Event event) {
        Event current = selectedEvent;
        if (event == null || current == null || !TextUtils.equals(current.getOid(), event.getOid())) {
            return false;
        }
        ContentValues merged = current.getContentValues();
        merged.putAll(event.getContentValues());
        event.setContentValues(merged);
        selectedEvent = event;
        selectedEventJSON = event.toJSON();
        return true;
    }

    public static boolean isNAXEventSelected() {
        Event event = selectedEvent;
        return event != null && "guide".equals(event.getDefaultHome());
    }

    public static boolean isFeatureEnabled(@NonNull Feature feature) {
        Event event = selectedEvent;
        return event != null && event.featureEnabled(feature);
    }

    @NonNull
    public static List<Event> getDownloadedEvents() {
        return findByCriteria(Event.class, String.format("%s = '1'", IS_DOWNLOADED));
    }

    /**
     * @return the oids of the downloaded events whose database is on the device
     */
    @NonNull
    public static List<String> getDownloadedEventOids(@NonNull Context context) {
        List<String> oids = new ArrayList<>();
        for (Event event : getDownloadedEvents()) {
            if (DatabaseHelper.databaseFileExists(event.getOid())) {
                oids.add(event.getOid());
            }
        }
        return oids;
    }

    // ///////////////////////////////////////////////////////
    // JSON
    // ///////////////////////////////////////////////////////

    /**
     * Builds an event from the server's event JSON, keeping the keys that are columns of the events table.
     * A directory event's {@code type} (public | locked | hidden) sets is_private / is_hidden when those are absent.
     *
     * @return the event, or null for a null JSON
     */
    public static Event fromJSON(@Nullable JSONObject json) {
        if (json == null || JSONObject.NULL.equals(json)) {
            return null;
        }
        Event event = new Event();
        if (!json.isNull(OID)) {
            event.setOid(json.optString(OID));
        }
        for (String column : STRING_COLUMNS) {
            if (!json.isNull(column)) {
                event.put(column, json.optString(column));
            }
        }
        for (String column : BOOLEAN_COLUMNS) {
            if (!json.isNull(column)) {
                String value = json.optString(column);
                event.put(column, "true".equalsIgnoreCase(value) || "1".equals(value) || "t".equalsIgnoreCase(value));
            }
        }
        String type = json.optString("type");
        if (json.isNull(IS_HIDDEN) && !TextUtils.isEmpty(type)) {
            event.put(IS_HIDDEN, "hidden".equals(type));
        }
        if (json.isNull(IS_PRIVATE) && !TextUtils.isEmpty(type)) {
            event.put(IS_PRIVATE, "locked".equals(type));
        }
        Object features = json.opt(FEATURES);
        if (features instanceof JSONArray) {
            event.put(FEATURES, features.toString());
        } else if (features instanceof String) {
            event.setFeatures(event.parseFeatures((String) features));
        }
        return event;
    }

    /**
     * @return the event as JSON with the keys of {@link #fromJSON(JSONObject)}
     */
    @NonNull
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(OID, getOid());
            for (String column : STRING_COLUMNS) {
                json.put(column, getAsString(column));
            }
            for (String column : BOOLEAN_COLUMNS) {
                if (get(column) != null) {
                    json.put(column, (boolean) getAsBoolean(column));
                }
            }
            json.put(FEATURES, new JSONArray(getFeatures()));
        } catch (JSONException e) {
            CCLogger.error(TAG, "toJSON", "Error converting event to json. oid = " + getOid(), e);
        }
        return json;
    }

    // ///////////////////////////////////////////////////////
    // REFLECTION
    // ///////////////////////////////////////////////////////

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        for (String column : STRING_COLUMNS) {
            properties.put(column, String.class);
        }
        for (String column : BOOLEAN_COLUMNS) {
            properties.put(column, Boolean.class);
        }
        properties.put(FEATURES, String.class);
        return properties;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String property) {
        return propertyNamesAndTypes().get(property);
    }

    // ///////////////////////////////////////////////////////
    // PROPERTIES
    // ///////////////////////////////////////////////////////

    public String getName() {
        return getAsString(NAME);
    }

    public String getShortName() {
        return getAsString(SHORT_NAME);
    }

    public String getEventDescription() {
        return getAsString(DESCRIPTION);
    }

    public String getLocality() {
        return getAsString(LOCALITY);
    }

    public String getEventThumbUrl() {
        return getAsString(ICON_URL);
    }

    public String getTimeZone() {
        return getAsString(TIME_ZONE);
    }

    public String getAppointmentMode() {
        return getAsString(APPOINTMENT_MODE);
    }

    public String getSyncUrl() {
        return getAsString(SYNC_URL);
    }

    public String getGameSettingsUrl() {
        return getAsString(GAME_SETTINGS_URL);
    }

    public String getDefaultHome() {
        return getAsString(DEFAULT_HOME);
    }

    public String getContentMode() {
        return getAsString(CONTENT_MODE);
    }

    public boolean isSessionSchedulingEnabled() {
        return getAsBoolean(SESSION_SCHEDULING_ENABLED);
    }

    public boolean getSessionCapacityIntegrationEnabled() {
        return getAsBoolean(SESSION_CAPACITY_INTEGRATION_ENABLED);
    }

    public boolean isMyScheduleEnabled() {
        return getAsBoolean(MY_SCHEDULE_ENABLED);
    }

    public boolean isCheckinEnabled() {
        return getAsBoolean(CHECKIN_ENABLED);
    }

    public boolean getCcBranding() {
        return getAsBoolean(CC_BRANDING);
    }

    public boolean isPreview() {
        return getAsBoolean(PREVIEW);
    }

    public boolean isLoginRequired() {
        return getAsBoolean(LOGIN_REQUIRED);
    }

    public boolean isInviteOnly() {
        return getAsBoolean(INVITE_ONLY);
    }

    public boolean getIsPrivate() {
        return getAsBoolean(IS_PRIVATE);
    }

    public boolean getIsHidden() {
        return getAsBoolean(IS_HIDDEN);
    }

    public boolean isDownloaded() {
        return getAsBoolean(IS_DOWNLOADED);
    }

    public void setIsDownloaded(boolean isDownloaded) {
        put(IS_DOWNLOADED, isDownloaded);
    }

    public void setDatabaseUrl(@Nullable String databaseUrl) {
        put(DATABASE_URL, databaseUrl);
    }

    public void setEventSecret(@Nullable String eventSecret) {
        put(EVENT_SECRET, eventSecret);
    }

    /**
     * Stores the features as a JSON array (also the setter {@link ObjectJSONSerializer} uses on restore).
     */
    public void setFeatures(@Nullable List<?> features) {
        put(FEATURES, features == null ? null : new JSONArray(features).toString());
    }

    @NonNull
    public List<String> getFeatures() {
        return parseFeatures(getAsString(FEATURES));
    }

    public boolean featureEnabled(@NonNull Feature feature) {
        return getFeatures().contains(feature.value());
    }

    // Column setters: ObjectJSONSerializer restores the events rows through them after an app database
    // migration (DataMigrationManager.restoreUserData), one setter per column of toJSON().
    public void setName(String v) { put(NAME, v); }
    public void setShortName(String v) { put(SHORT_NAME, v); }
    public void setDescription(String v) { put(DESCRIPTION, v); }
    public void setLocality(String v) { put(LOCALITY, v); }
    public void setIconUrl(String v) { put(ICON_URL, v); }
    public void setStartDate(String v) { put(START_DATE, v); }
    public void setEndDate(String v) { put(END_DATE, v); }
    public void setTimeZone(String v) { put(TIME_ZONE, v); }
    public void setAppointmentMode(String v) { put(APPOINTMENT_MODE, v); }
    public void setSyncUrl(String v) { put(SYNC_URL, v); }
    public void setGameSettingsUrl(String v) { put(GAME_SETTINGS_URL, v); }
    public void setDefaultHome(String v) { put(DEFAULT_HOME, v); }
    public void setContentMode(String v) { put(CONTENT_MODE, v); }
    public void setSessionSchedulingEnabled(Boolean v) { put(SESSION_SCHEDULING_ENABLED, v); }
    public void setSessionCapacityIntegrationEnabled(Boolean v) { put(SESSION_CAPACITY_INTEGRATION_ENABLED, v); }
    public void setMyScheduleEnabled(Boolean v) { put(MY_SCHEDULE_ENABLED, v); }
    public void setCheckinEnabled(Boolean v) { put(CHECKIN_ENABLED, v); }
    public void setCcBranding(Boolean v) { put(CC_BRANDING, v); }
    public void setPreview(Boolean v) { put(PREVIEW, v); }
    public void setLoginRequired(Boolean v) { put(LOGIN_REQUIRED, v); }
    public void setInviteOnly(Boolean v) { put(INVITE_ONLY, v); }
    public void setIsPrivate(Boolean v) { put(IS_PRIVATE, v); }
    public void setIsHidden(Boolean v) { put(IS_HIDDEN, v); }
    public void setPublished(Boolean v) { put(PUBLISHED, v); }

    @NonNull
    private List<String> parseFeatures(@Nullable String features) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(features)) {
            try {
                JSONArray array = new JSONArray(features);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            } catch (JSONException e) {
                CCLogger.warn(TAG, "parseFeatures", "features are not a JSON array: " + features);
            }
        }
        return list;
    }

    // ///////////////////////////////////////////////////////
    // DATES
    // ///////////////////////////////////////////////////////

    @NonNull
    private TimeZone getEventTimeZone() {
        String timeZone = getTimeZone();
        return TextUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }

    /**
     * @return a yyyy-MM-dd formatter in the event's time zone
     */
    @NonNull
    public SimpleDateFormat getDateFormatter() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter.setTimeZone(getEventTimeZone());
        return formatter;
    }

    /**
     * @return the start of the event's first day in the event's time zone, or null if unknown
     */
    @Nullable
    public Date getStartDate() {
        return parseDay(START_DATE);
    }

    /**
     * @return the start of the event's last day in the event's time zone, or null if unknown
     */
    @Nullable
    public Date getEndDate() {
        return parseDay(END_DATE);
    }

    /**
     * @return a calendar in the event's time zone set to the start of the event's first day (today if unknown)
     */
    @NonNull
    public Calendar getStartCalendar() {
        Calendar calendar = Calendar.getInstance(getEventTimeZone());
        Date start = getStartDate();
        if (start != null) {
            calendar.setTime(start);
        }
        return calendar;
    }

    public boolean hasStarted() {
        Date start = getStartDate();
        return start != null && !new Date().before(start);
    }

    public boolean hasEnded() {
        Date end = getEndDate();
        if (end == null) {
            return false;
        }
        Calendar endOfLastDay = Calendar.getInstance(getEventTimeZone());
        endOfLastDay.setTime(end);
        endOfLastDay.add(Calendar.DATE, 1);
        return !new Date().before(endOfLastDay.getTime());
    }

    @Nullable
    private Date parseDay(String column) {
        String day = getAsString(column);
        if (TextUtils.isEmpty(day)) {
            return null;
        }
        try {
            return getDateFormatter().parse(day);
        } catch (ParseException e) {
            CCLogger.warn(TAG, "parseDay", String.format("bad %s = %s for event %s", column, day, getOid()));
            return null;
        }
    }

    @Override
    public String toString() {
        return getFormattedValues(OID, SHORT_NAME, NAME, START_DATE, END_DATE, IS_DOWNLOADED);
    }
}

package com.pelnenix.bearing.client.model;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.reminders.IRemindable;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActionResult;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.PillView;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * A scheduled session stored as one row of the "activities" table. Every value lives in the
 * SyncObject column map and is read through typed getters; the class also supplies the title and
 * text for its reminders.
 */
@DatabaseTable(tableName = Session.TABLE_NAME)
@Instrumented
public class Session extends SyncObject implements IRemindable {
    /**
     * Rebuilds a session through the Parcel constructor, so the SyncObject constructor reads all
     * parcelled state; Session adds none of its own.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
    /**
     * The table is named "activities", not "sessions". userHasCheckedIn matches this name against
     * the entity_table_name of check-ins, and the deserializer is built with it, so renaming it
     * affects both.
     */
    public static final String TABLE_NAME = "activities";
    public static final String COL_NAME = "name";
    public static final String COL_DESCRIPTION = "activity_description";
    public static final String COL_CODE = "activity_code";
    public static final String COL_LOCATION_NAME = "location_name";
    public static final String COL_LOCATION_OID = "location_oid";
    public static final String COL_START_DATETIME = "start_datetime";
    public static final String COL_END_DATETIME = "end_datetime";
    public static final String COL_IS_ALL_DAY = "is_all_day";
    public static final String COL_TRACK_OID = "track_oid";
    public static final String COL_PARENT_SESSION_OID = "parent_activity_oid";
    public static final String COL_CHILD_SORT_ORDER = "child_sort_order";
    public static final String COL_CUSTOM_ONE = "custom_one";
    public static final String COL_CUSTOM_TWO = "custom_two";
    public static final String COL_CUSTOM_THREE = "custom_three";
    public static final String COL_CUSTOM_FOUR = "custom_four";
    public static final String COL_CUSTOM_FIVE = "custom_five";
    public static final String COL_ICON_NAME = "icon_name";
    public static final String COL_EXTERNAL_REF = "external_ref";
    public static final String COL_EXTERNAL_SOURCE = "external_source";
    public static final String COL_CAPACITY_TYPE = "capacity_type";
    public static final String COL_SESSION_STATE = "session_state";
    public static final String COL_FEATURED = "featured";

    public Session() {
        super();
    }

    public Session(Parcel in) {
        super(in);
    }

    /**
     * Superclass columns come first and these follow in the order listed, since a LinkedHashMap
     * keeps insertion order. A new column needs a COL_ constant, an entry here and its accessors;
     * a column left out here is missing from propertyNames and propertyType.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> tempArray = super.propertyNamesAndTypes();
        tempArray.put(COL_NAME, String.class);
        tempArray.put(COL_DESCRIPTION, String.class);
        tempArray.put(COL_CODE, String.class);
        tempArray.put(COL_LOCATION_NAME, String.class);
        tempArray.put(COL_LOCATION_OID, String.class);
        tempArray.put(COL_START_DATETIME, java.util.Date.class);
        tempArray.put(COL_END_DATETIME, java.util.Date.class);
        tempArray.put(COL_IS_ALL_DAY, Boolean.class);
        tempArray.put(COL_TRACK_OID, String.class);
        tempArray.put(COL_PARENT_SESSION_OID, String.class);
        tempArray.put(COL_CHILD_SORT_ORDER, Integer.class);
        tempArray.put(COL_CUSTOM_ONE, String.class);
        tempArray.put(COL_CUSTOM_TWO, String.class);
        tempArray.put(COL_CUSTOM_THREE, String.class);
        tempArray.put(COL_CUSTOM_FOUR, String.class);
        tempArray.put(COL_CUSTOM_FIVE, String.class);
        tempArray.put(COL_ICON_NAME, String.class);
        tempArray.put(COL_EXTERNAL_REF, String.class);
        tempArray.put(COL_EXTERNAL_SOURCE, String.class);
        tempArray.put(COL_CAPACITY_TYPE, String.class);
        tempArray.put(COL_SESSION_STATE, String.class);
        tempArray.put(COL_FEATURED, Boolean.class);
        return tempArray;
    }

    /**
     * Builds a fresh map on every call.
     */
    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    /**
     * Returns null for a name that is not in the map, and rebuilds the map on each call.
     */
    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the value stored in the session name column.
     *
     * @return name column value
     */
    public String getName() {
        return getAsString(COL_NAME);
    }

    /**
     * Sets the name column to be the given value.
     *
     * @param newName new name column value
     */
    public void setName(String newName) {
        put(COL_NAME, newName);
    }

    /**
     * Returns the value stored in the session description column.
     *
     * @return description column value
     */
    public String getSessionDescription() {
        return getAsString(COL_DESCRIPTION);
    }

    /**
     * Sets the description column to be the given value.
     *
     * @param newDescription new description column value
     */
    public void setSessionDescription(String newDescription) {
        put(COL_DESCRIPTION, newDescription);
    }

    /**
     * Returns the value stored in the session code column.
     *
     * @return session code column value
     */
    public String getSessionCode() {
        return getAsString(COL_CODE);
    }

    /**
     * Sets the session code column to be the given value.
     *
     * @param sessionCode code column value
     */
    public void setSessionCode(String sessionCode) {
        put(COL_CODE, sessionCode);
    }

    /**
     * Returns the value stored in the session location name column.
     *
     * @return location name column value
     */
    public String getLocationName() {
        // When a location OID is set, the stored name column is ignored and the name comes from
        // the linked Location record. If that OID matches no record, the result is null even when
        // the name column holds text.
        String oid = getLocationOid();
        if (oid == null) return getAsString(COL_LOCATION_NAME);
        Location location = Location.findFirstByOid(Location.class, oid);
        if (location == null) {
            return null;
        }
        return location.getName();
    }

    /**
     * Sets the session location name column to be the given value.
     *
     * @param newLocationName new location name column value
     */
    public void setLocationName(String newLocationName) {
        put(COL_LOCATION_NAME, newLocationName);
    }

    /**
     * Returns the value stored in the session location OID column.
     *
     * @return location OID column value
     */
    public String getLocationOid() {
        return getAsString(COL_LOCATION_OID);
    }

    /**
     * Sets the session location OID column to be the given value.
     *
     * @param newLocationOid new location OID column value
     */
    public void setLocationOid(String newLocationOid) {
        put(COL_LOCATION_OID, newLocationOid);
    }

    /**
     * Both date columns are written with putEventTimeZone and read with getAsEventDate; a new date
     * column should use the same pair.
     */
    @Override
    public Date getStartDatetime() {
        return getAsEventDate(COL_START_DATETIME);
    }

    public void setStartDatetime(Date startDatetime) {
        putEventTimeZone(COL_START_DATETIME, startDatetime);
    }

    public Date getEndDatetime() {
        return getAsEventDate(COL_END_DATETIME);
    }

    public void setEndDatetime(Date endDatetime) {
        putEventTimeZone(COL_END_DATETIME, endDatetime);
    }

    public boolean getIsAllDay() {
        return getAsBoolean(COL_IS_ALL_DAY);
    }

    public void setIsAllDay(Boolean isAllDay) {
        put(COL_IS_ALL_DAY, isAllDay);
    }

    /**
     * Returns the Oid of the track record which this session record is in
     */
    public String getTrackOid() {
        return getAsString(COL_TRACK_OID);
    }

    /**
     * Sets the value of the track OID column.
     *
     * @param trackOid oid of new track holding the session
     */
    public void setTrackOid(String trackOid) {
        put(COL_TRACK_OID, trackOid);
    }

    public String getParentSessionOid() {
        return getAsString(COL_PARENT_SESSION_OID);
    }

    public void setParentSessionOid(String oid) {
        put(COL_PARENT_SESSION_OID, oid);
    }

    /**
     * Returns the value stored in the session child sort order column. The child sort order column
     * holds an integer which determines where a session will be placed among its siblings.
     *
     * @return child sort order column value
     */
    public Integer getColChildSortOrder() {
        return getAsInteger(Session.COL_CHILD_SORT_ORDER);
    }

    /**
     * Sets the session child sort order column to be the given value. The child sort order column
     * holds an integer which determines where a session will be placed among its siblings.
     *
     * @param sortOrder new child sort order column value
     */
    public void setColChildSortOrder(Integer sortOrder) {
        put(Session.COL_CHILD_SORT_ORDER, sortOrder);
    }

    public String getColCustomOne() {
        return getAsString(Session.COL_CUSTOM_ONE);
    }

    public void setColCustomOne(String value) {
        put(Session.COL_CUSTOM_ONE, value);
    }

    public String getColCustomTwo() {
        return getAsString(Session.COL_CUSTOM_TWO);
    }

    public void setColCustomTwo(String value) {
        put(Session.COL_CUSTOM_TWO, value);
    }

    public String getColCustomThree() {
        return getAsString(Session.COL_CUSTOM_THREE);
    }

    public void setColCustomThree(String value) {
        put(Session.COL_CUSTOM_THREE, value);
    }

    public String getColCustomFour() {
        return getAsString(Session.COL_CUSTOM_FOUR);
    }

    public void setColCustomFour(String value) {
        put(Session.COL_CUSTOM_FOUR, value);
    }

    public String getColCustomFive() {
        return getAsString(Session.COL_CUSTOM_FIVE);
    }

    public void setColCustomFive(String value) {
        put(Session.COL_CUSTOM_FIVE, value);
    }

    public String getIconName() {
        return getAsString(COL_ICON_NAME);
    }

    public void setIconName(String iconName) {
        put(COL_ICON_NAME, iconName);
    }

    // method for retrieving the external ref
    @Nullable
    public String getExternalRef() {
        return getAsString(COL_EXTERNAL_REF);
    }

    // method to set the external ref
    public void setExternalRef(@Nullable String externalRef) {
        put(COL_EXTERNAL_REF, externalRef);
    }

    // method for retrieving capacity type
    public String getCapacityType() {
        return getAsString(COL_CAPACITY_TYPE);
    }

    // method to set capacity type
    public void setCapacityType(String capacityType) {
        put(COL_CAPACITY_TYPE, capacityType);
    }

    // method for retrieving session state type
    public String getSessionState() {
        return getAsString(COL_SESSION_STATE);
    }

    // method to set session state
    public void setSessionState(String sessionState) {
        put(COL_SESSION_STATE, sessionState);
    }

    // method for retrieving external source
    @Nullable
    public String getExternalSource() {
        return getAsString(COL_EXTERNAL_SOURCE);
    }

    // method for setting external source
    public void setExternalSource(@Nullable String externalSource) {
        put(COL_EXTERNAL_SOURCE, externalSource);
    }
    // method for retrieving session featured property

    public boolean getFeatured() {
        return getAsBoolean(COL_FEATURED);
    }

    // method to set featured property
    public void setFeatured(Boolean featured) {
        put(COL_FEATURED, featured);
    }

    /**
     * Null when no Track record matches the stored track OID.
     */
    public String getTrackName() {
        Track track = Track.findFirstByOid(Track.class, getTrackOid());
        if (track != null) {
            return track.getName();
        } else {
            return null;
        }
    }

    /**
     * getLocationName can look up a Location record, so building this string may query the
     * database.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(" name=" + getName());
        result.append(" locationName=" + getLocationName());
        result.append(" startDate=" + getStartDatetime());
        return result.toString();
    }

    /**
     * Returns whether or not the poll on this session should be available.
     *
     * @return whether or not the poll on this session should be available
     */
    public boolean isPollAvailable() {
        // With the polling_visibility feature on, the poll stays hidden until the session start
        // has passed; with it off, the poll is always available. With no selected event time zone,
        // the result is false.
        boolean hideIfNotStarted = ApplicationSettings.isFeatureEnabled("polling_visibility");
        if (!hideIfNotStarted) {
            return true;
        }
        // Compare using the event's timezone.
        TimeZone tz = Event.getSelectedEventTimeZone();
        if (tz == null) return false;

        Calendar calSessionStart = Calendar.getInstance(tz);
        calSessionStart.setTime(this.getStartDatetime());

        Calendar calCurrentTime = Calendar.getInstance(tz);

        return calCurrentTime.after(calSessionStart);
    }

    @Override
    public String getReminderTitle() {
        return getName();
    }

    @Override
    public String getReminderText() {
        // Produces "<start time> - <end time>, <location>", with both times formatted in the
        // selected event's time zone. The location part is left off when getLocationName is null
        // or empty.
        final String dateRange = String.format("%s - %s",
            DateUtility.formatTimeOnly(getStartDatetime(), Event.getSelectedEventTimeZone()),
            DateUtility.formatTimeOnly(getEndDatetime(), Event.getSelectedEventTimeZone()));

        String reminderText = dateRange;

        final String locName = getLocationName();

        if (!TextUtils.isEmpty(locName)) {
            reminderText += String.format(", %s", locName);
        }

        return reminderText;
    }

    /**
     * @return True when the current user has checked in to this session
     */
    public boolean userHasCheckedIn() {
        // Any CompassItem of share type CHECKIN that points at this row of the activities table
        // counts as a check-in.
        String entityTableNameCriteria = String.format("%s = '%s'", "entity_table_name", TABLE_NAME);
        String entityOidCriteria = String.format("%s = '%s'", "entity_record_oid", getOid());
        String shareTypeCriteria = String.format("%s = '%s'", "share_type", CompassItem.ShareType.CHECKIN);

        CompassItem checkin = SyncObject.findFirstByCriteria(CompassItem.class, entityTableNameCriteria + " and " + entityOidCriteria + " and " + shareTypeCriteria);

        return checkin != null;
    }

    @NonNull
    public List<Session> getSubsessions() {
        // Children are sessions whose parent OID equals this session's OID, sorted by start time
        // and then end time. SQLite datetime() is applied so the stored values compare as dates.
        // The result is declared non-null, and hasSubsessions relies on that.
        return findByCriteria(
            Session.class,
            COL_PARENT_SESSION_OID + " =?",
            new String[] {getOid()},
            "datetime(" + Session.COL_START_DATETIME + ") ASC, datetime(" + Session.COL_END_DATETIME + ") ASC "
        );
    }

    /**
     * Reads capacity type, session state and external source from this row and defers to the
     * static overload.
     */
    public int getCapacityStatus(boolean userHasCheckedIn,
                                 boolean userIsScheduled,
                                 boolean userAllowedToAdd,
                                 @NonNull User user) {
        return getCapacityStatus(
            userHasCheckedIn,
            getCapacityType(),
            getSessionState(),
            userIsScheduled,
            userAllowedToAdd,
            getExternalSource(),
            user);
    }

    /**
     * Order matters: being scheduled outranks a check-in, which outranks the external-source
     * block, and only then is capacity shown. Example with session_capacity on, type "limited" and
     * state "full": a scheduled user gets RESERVED, a checked-in user CHECKED_IN_LIMITED and
     * anyone else FULL. With the feature off, only CHECKED_IN or NONE is returned.
     */
    public static int getCapacityStatus(boolean userHasCheckedIn,
                                        String capacityType,
                                        String sessionState,
                                        boolean userIsScheduled,
                                        boolean userAllowedToAdd,
                                        String externalSource,
                                        @NonNull User user) {
        int status;
        final boolean hasCapacityFeature = ApplicationSettings.isFeatureEnabled("session_capacity");
        if (hasCapacityFeature) {
            final boolean hasLimitedCapacity = "limited".equals(capacityType);
            // A "full" state counts only on limited-capacity sessions; with any other type it
            // falls through to NONE.
            final boolean isFull = hasLimitedCapacity && "full".equals(sessionState);
            if (userIsScheduled) {
                status = hasLimitedCapacity
                    ? PillView.PillState.SESSION_CAPACITY_RESERVED
                    : PillView.PillState.SESSION_CAPACITY_SCHEDULED;
            } else if (userHasCheckedIn) {
                status = hasLimitedCapacity
                    ? PillView.PillState.SESSION_CAPACITY_CHECKED_IN_LIMITED
                    : PillView.PillState.SESSION_CAPACITY_CHECKED_IN;
            } else if (!TextUtils.isEmpty(user.getAccessToken()) &&
                userAllowedToAdd && !TextUtils.isEmpty(externalSource) && !externalSource.equalsIgnoreCase(user.getInvitationSource())) {
                // Reached only by a user with a non-empty access token who may add sessions, when
                // the session has an external source that differs, ignoring case, from the user's
                // invitation source. A session with no external source never reaches this branch.
                status = PillView.PillState.SESSION_CAPACITY_UNAVAILABLE;
            } else {
                status = isFull
                    ? PillView.PillState.SESSION_CAPACITY_FULL
                    : hasLimitedCapacity ? PillView.PillState.SESSION_CAPACITY_LIMITED :
                    PillView.PillState.SESSION_CAPACITY_NONE;
            }
        } else {
            status = userHasCheckedIn
                ? PillView.PillState.SESSION_CAPACITY_CHECKED_IN
                : PillView.PillState.SESSION_CAPACITY_NONE;

        }
        return status;
    }

    /**
     * getSubsessions runs a database query, hence the worker thread. Anything that is not a
     * Session yields false.
     */
    @WorkerThread
    public static boolean hasSubsessions(SyncObject syncObject) {
        boolean hasSubsessions = false;
        if (syncObject instanceof Session) {
            hasSubsessions = !((Session) syncObject).getSubsessions().isEmpty();
        }
        return hasSubsessions;
    }

    /**
     * A null or empty parent OID marks a top-level session. This check needs no query, and
     * non-Session objects are never subsessions.
     */
    public static boolean isSubsession(SyncObject syncObject) {
        boolean isSubsession = false;
        if (syncObject instanceof Session) {
            isSubsession = !TextUtils.isEmpty(((Session) syncObject).getParentSessionOid());
        }
        return isSubsession;
    }

    // asynchronously change or create a schedule item for the session provided and use callback to handle the result
    public static void toggleScheduleSingleAsync(@NonNull final Session session, final boolean userWantsToBeScheduled,
                                                 final ScheduleActionResult.ScheduleActionCallback callback) {
        // The toggle runs on a background thread and the callback fires from onPostExecute on the
        // main thread. The callback is skipped when it is null or when toggleScheduleItem returns
        // null, so a caller may get no notification at all.
        AsyncTask<Session, Void, Void> task = new AsyncTask<Session, Void, Void>() {
            private ScheduleActionResult result;

            @Override
            protected Void doInBackground(Session... params) {
                Session target = params[0];
                result = ScheduleItem.toggleScheduleItem(target, userWantsToBeScheduled);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // use the result to notify based upon the outcome
                if (result != null && callback != null) {
                    callback.onScheduleActionFinished(-1, result.isSuccess());
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this run alongside other tasks instead of queuing behind them
        // on AsyncTask's default serial executor.
        AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR, new Session[] {session});
    }

    // method to decide if scheduling is enabled
    public static boolean isSchedulingEnabled(boolean isInMySchedule,
                                              int capacityStatus) {
        // Enabled only for an item already in My Schedule whose capacity status is neither
        // UNAVAILABLE nor FULL. With session_capacity off, getCapacityStatus never yields either,
        // so only the first check applies.
        return isInMySchedule && (capacityStatus != PillView.PillState.SESSION_CAPACITY_UNAVAILABLE && capacityStatus != PillView.PillState.SESSION_CAPACITY_FULL);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

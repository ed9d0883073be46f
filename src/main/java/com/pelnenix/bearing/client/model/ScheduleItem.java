/*
 * A synced row of the schedule_items table for one entry of the user's schedule, either backed by
 * a session through its entity table name and record oid, or a custom appointment. Its values live
 * in the SyncObject column store, read with getAsString and written with put, and
 * propertyNamesAndTypes declares these columns on top of the superclass's. Static queries read the
 * schedule, while toggleScheduleItem hands adding and removing to MyScheduleHandler. getSyncable
 * builds the upload JSON, onSyncSuccess takes the server's oid from the reply, and
 * appendExtraDeserializedValues fills columns during aggregate deserialization.
 */
package com.pelnenix.bearing.client.model;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.reminders.IRemindable;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActionResult;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An item of the user's schedule: either a session added to "My Schedule" (entity_table_name 'activities')
 * or a custom appointment.
 */
@DatabaseTable(tableName = ScheduleItem.TABLE_NAME)
@Instrumented
public class ScheduleItem extends SyncObject implements IRemindable, Parcelable, AggregateMappable, IUpSyncable {
    private static final String TAG = ScheduleItem.class.getSimpleName();

    public static final String TABLE_NAME = "schedule_items";
    public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
    public static final String COL_ENTITY_RECORD_OID = "entity_record_oid";
    public static final String COL_NAME = "name";
    public static final String COL_LOCATION = "location";
    public static final String COL_NOTE = "note";
    public static final String COL_START_DATETIME = "start_datetime";
    public static final String COL_END_DATETIME = "end_datetime";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_STATUS = "status";
    public static final String COL_REGISTRATION_STATUS = "registration_status";
    public static final String COL_APPOINTMENT_TYPE = "appointment_type";
    public static final String COL_AVAILABLE_ACTIONS = "available_actions";
    public static final String COL_IS_MANDATORY = "is_mandatory";
    public static final String COL_IS_USER_UPDATED = "is_user_updated";

    /**
     * Stored by name in the status column; the queries below skip rows whose status is deleted
     * instead of expecting them to be gone.
     */
    public enum Status { added, updated, deleted }

    /**
     * Stored by name; findAllNonDeclinedScheduleItems excludes only pending_registration, so items
     * pending unregistration are still listed.
     */
    public enum RegistrationStatus { registered, pending_registration, pending_unregistration }

    /**
     * Receives the result of getInviteeCount, on the thread where AsyncTask runs onPostExecute.
     */
    public interface InviteeCountCallback {
        void onCallback(int inviteeCount);
    }

    /**
     * Rebuilds items through the Parcel constructor, which leaves all reading of the parcel to
     * SyncObject.
     */
    public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>() {
        public ScheduleItem createFromParcel(Parcel source) {
            return new ScheduleItem(source);
        }

        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };

    public ScheduleItem() {
        super();
    }

    public ScheduleItem(Parcel in) {
        super(in);
    }

    /**
     * Builds a new map on each call, starting from the superclass's columns, so base columns come
     * first in insertion order. available_actions is declared as a List although
     * setAvailableActions stores it as JSON text.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put(COL_ENTITY_TABLE_NAME, String.class);
        properties.put(COL_ENTITY_RECORD_OID, String.class);
        properties.put(COL_NAME, String.class);
        properties.put(COL_LOCATION, String.class);
        properties.put(COL_NOTE, String.class);
        properties.put(COL_START_DATETIME, Date.class);
        properties.put(COL_END_DATETIME, Date.class);
        properties.put(COL_LATITUDE, String.class);
        properties.put(COL_LONGITUDE, String.class);
        properties.put(COL_STATUS, String.class);
        properties.put(COL_REGISTRATION_STATUS, String.class);
        properties.put(COL_APPOINTMENT_TYPE, String.class);
        properties.put(COL_AVAILABLE_ACTIONS, List.class);
        properties.put(COL_IS_MANDATORY, Boolean.class);
        properties.put(COL_IS_USER_UPDATED, Boolean.class);
        return properties;
    }

    /**
     * Rebuilds the whole column map on each call, as propertyType does.
     */
    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }

    //region Property Accessors
    public String getEntityTableName() {
        return getAsString(COL_ENTITY_TABLE_NAME);
    }

    public void setEntityTableName(String entityTableName) {
        put(COL_ENTITY_TABLE_NAME, entityTableName);
    }

    public String getEntityRecordOid() {
        return getAsString(COL_ENTITY_RECORD_OID);
    }

    public void setEntityRecordOid(String entityRecordOid) {
        put(COL_ENTITY_RECORD_OID, entityRecordOid);
    }

    public String getName() {
        return getAsString(COL_NAME);
    }

    public void setName(String name) {
        put(COL_NAME, name);
    }

    public String getLocation() {
        return getAsString(COL_LOCATION);
    }

    public void setLocation(String location) {
        put(COL_LOCATION, location);
    }

    public String getNote() {
        return getAsString(COL_NOTE);
    }

    public void setNote(String note) {
        put(COL_NOTE, note);
    }

    @Override
    public Date getStartDatetime() {
        return getAsEventDate(COL_START_DATETIME);
    }

    /**
     * Paired with getAsEventDate in the getter, so the value is written and read through the event
     * time zone.
     */
    public void setStartDatetime(Date startDatetime) {
        putEventTimeZone(COL_START_DATETIME, startDatetime);
    }

    public Date getEndDatetime() {
        return getAsEventDate(COL_END_DATETIME);
    }

    public void setEndDatetime(Date endDatetime) {
        putEventTimeZone(COL_END_DATETIME, endDatetime);
    }

    /**
     * Latitude and longitude have no getters here; they also arrive through
     * appendExtraDeserializedValues.
     */
    public void setLatitude(String latitude) {
        put(COL_LATITUDE, latitude);
    }

    public void setLongitude(String longitude) {
        put(COL_LONGITUDE, longitude);
    }

    /**
     * @return the name of the item's {@link Status}, or null
     */
    public String getStatus() {
        return getAsString(COL_STATUS);
    }

    public void setStatus(Status status) {
        // A null status clears the column; otherwise the enum name is stored, so Status.deleted
        // becomes "deleted".
        put(COL_STATUS, status == null ? null : status.name());
    }

    /**
     * @return the name of the item's {@link RegistrationStatus}, or null
     */
    public String getRegistrationStatus() {
        return getAsString(COL_REGISTRATION_STATUS);
    }

    public String getAppointmentType() {
        return getAsString(COL_APPOINTMENT_TYPE);
    }

    public void setAppointmentType(String appointmentType) {
        put(COL_APPOINTMENT_TYPE, appointmentType);
    }

    /**
     * Stores the actions the user may take on the item ("edit", "delete") as a JSON array.
     */
    public void setAvailableActions(List<String> availableActions) {
        // A list of "edit" and "delete" becomes the text ["edit","delete"]; null clears the
        // column.
        put(COL_AVAILABLE_ACTIONS, availableActions == null ? null : new JSONArray(availableActions).toString());
    }

    public boolean isEditable() {
        return getAsList(COL_AVAILABLE_ACTIONS).contains("edit");
    }

    public boolean isMandatory() {
        return getAsBoolean(COL_IS_MANDATORY);
    }

    public void setIsUserUpdated(boolean isUserUpdated) {
        put(COL_IS_USER_UPDATED, isUserUpdated);
    }
    //endregion

    //region Queries
    /**
     * @return the schedule item (not deleted) that puts the given session on the user's schedule, or null
     */
    @Nullable
    public static ScheduleItem scheduleItemForActivity(@Nullable Session session) {
        // Returns without querying when there is nothing to match on.
        if (session == null || session.getOid() == null) {
            return null;
        }
        // ifnull turns a null status into '', so an item that never got a status counts as not
        // deleted; a bare null != 'deleted' is null in SQL and would drop the row.
        return findFirstByCriteria(ScheduleItem.class,
                String.format("%s = ? AND %s = ? AND ifnull(%s, '') != ?", COL_ENTITY_TABLE_NAME, COL_ENTITY_RECORD_OID, COL_STATUS),
                Session.TABLE_NAME, session.getOid(), Status.deleted.name());
    }

    /**
     * @return the items of the user's schedule, except deleted ones, ones pending registration and
     * appointments the user declined.
     */
    @NonNull
    public static List<ScheduleItem> findAllNonDeclinedScheduleItems() {
        // ifnull keeps rows with null status or registration status, and the subquery removes
        // items where the current user's invitee row has the declined state.
        String criteria = String.format("ifnull(%s, '') != ? AND ifnull(%s, '') != ? AND %s NOT IN"
                        + " (SELECT schedule_item_oid FROM schedule_item_invitees WHERE ident = ? AND state = ?)",
                COL_STATUS, COL_REGISTRATION_STATUS, OID);
        // A null ident is bound as "" so the argument array holds no null; the subquery then
        // matches only invitee rows whose ident is empty.
        String ident = User.getInstance().getIdent();
        String[] args = {Status.deleted.name(), RegistrationStatus.pending_registration.name(),
                ident == null ? "" : ident, ScheduleItemInvitee.State.DECLINED.value()};
        return findByCriteria(ScheduleItem.class, criteria, args,
                String.format("%s ASC, %s ASC", COL_START_DATETIME, COL_END_DATETIME));
    }
    //endregion

    //region Actions
    /**
     * Adds the session to, or removes it from, the user's schedule.
     */
    @WorkerThread
    @NonNull
    public static ScheduleActionResult toggleScheduleItem(@NonNull Session session, boolean userWantsToBeScheduled) {
        // MyScheduleHandler reports success with exit code 0; any other code becomes a failed
        // result. Must run off the main thread.
        int exitCode = userWantsToBeScheduled
                ? MyScheduleHandler.addToSchedule(session)
                : MyScheduleHandler.removeFromSchedule(Session.TABLE_NAME, session.getOid());
        return new ScheduleActionResult(exitCode == 0);
    }

    public long saveWithStatus(Status status) {
        // The status is set before saving so the stored row carries it; the return value is that
        // of save().
        setStatus(status);
        return save();
    }

    /**
     * Refreshes the name, location and times of a session's schedule item from the session.
     */
    public void updateWithBackingActivity() {
        // Custom appointments and items of other tables are left unchanged.
        if (!Session.TABLE_NAME.equals(getEntityTableName())) {
            return;
        }
        // When the session isn't found locally, the item keeps its values. Nothing is saved here,
        // so the caller must save to persist the refresh.
        Session session = findFirstByOid(Session.class, getEntityRecordOid());
        if (session != null) {
            setName(session.getName());
            setLocation(session.getLocationName());
            copyDateValueFromSyncObject(session, Session.COL_START_DATETIME, COL_START_DATETIME);
            copyDateValueFromSyncObject(session, Session.COL_END_DATETIME, COL_END_DATETIME);
        }
    }

    /**
     * Counts, in the background, the invitees of this item other than its organizer.
     */
    public void getInviteeCount(@NonNull final InviteeCountCallback callback) {
        // The oid is read before the task starts; a null oid gives a count of 0 without querying.
        final String oid = getOid();
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // A null is_organizer, or one stored as 0, 'f' or 'false', counts as a
                // non-organizer; with three invitees of which one has is_organizer 1, the count is
                // 2.
                return oid == null ? 0 : (int) getCount(ScheduleItemInvitee.class,
                        "schedule_item_oid = ? AND ifnull(is_organizer, 0) IN (0, 'f', 'false')", oid);
            }

            @Override
            protected void onPostExecute(Integer count) {
                // Runs on the main thread, after doInBackground.
                callback.onCallback(count);
            }
        };
        AsyncTaskInstrumentation.execute(task);
    }
    //endregion

    //region IRemindable
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getReminderTitle() {
        return getName();
    }

    @Override
    public String getReminderText() {
        // Both times are formatted in the selected event's time zone and joined by " - ".
        String text = String.format("%s - %s",
                DateUtility.formatTimeOnly(getStartDatetime(), Event.getSelectedEventTimeZone()),
                DateUtility.formatTimeOnly(getEndDatetime(), Event.getSelectedEventTimeZone()));
        // The location is appended after a comma only when it is not empty.
        return TextUtils.isEmpty(getLocation()) ? text : String.format("%s, %s", text, getLocation());
    }
    //endregion

    //region IUpSyncable / AggregateMappable
    @Override
    public JSONObject getSyncable() {
        // toJSON nests the values under "schedule_item"; the local bookkeeping columns are removed
        // from that nested object before upload, and a null from toJSON is returned as is.
        JSONObject json = AggregateDeserializer.toJSON(this, "schedule_item");
        JSONObject item = json == null ? null : json.optJSONObject("schedule_item");
        if (item != null) {
            item.remove(PK);
            item.remove(CREATED_AT);
            item.remove(UPDATED_AT);
            item.remove(UPDATED_BY);
            item.remove(LAST_SYNC);
        }
        return json;
    }

    @Override
    public void onSyncSuccess(Object response) {
        // Replaces the local oid with the one the server returns under "schedule_item".
        adoptServerOid(response, "schedule_item");
    }

    @Override
    public String[][] getMappingFrom(String path) {
        // No path is mapped, so deserialization depends on the setters and
        // appendExtraDeserializedValues.
        return new String[][] {};
    }

    /**
     * Copies the columns whose setters don't take the JSON value (or that have none).
     */
    @Override
    public void appendExtraDeserializedValues(JSONObject rawValues, String path) {
        // A column is written only when the key is present: an explicit JSON null clears it, and
        // any other value is stored as its string form.
        for (String column : new String[] {COL_STATUS, COL_REGISTRATION_STATUS, COL_LATITUDE, COL_LONGITUDE}) {
            if (rawValues.has(column)) {
                put(column, rawValues.isNull(column) ? null : rawValues.optString(column));
            }
        }
        if (rawValues.has(COL_IS_MANDATORY)) {
            // optBoolean yields true only for true or the string "true" in any case; other values,
            // including null, store false.
            put(COL_IS_MANDATORY, rawValues.optBoolean(COL_IS_MANDATORY));
        }
    }
    //endregion

    @Override
    public String toString() {
        // Shows only the identifying columns and status, not notes or times.
        return getFormattedValues(OID, COL_NAME, COL_ENTITY_TABLE_NAME, COL_ENTITY_RECORD_OID, COL_STATUS);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

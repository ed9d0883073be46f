/*
 * Stores invitee rows that link an ident to a schedule item oid, with an attendance state string
 * and an organizer flag. The State enum turns the stored string back into a value, and save fills
 * in a missing organizer flag. getSyncable builds the upload JSON through AggregateDeserializer
 * and strips timestamp and author fields from it. addAttendeesToScheduleItemInLocalDb runs inside
 * one EVENT database transaction. In it, createInvitee adds the host as organizer and each
 * attendee as PENDING, and skips any ident and schedule item pair that already has a row.
 */
package com.pelnenix.bearing.client.model;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

@DatabaseTable(tableName = "schedule_item_invitees")
@Instrumented
public class ScheduleItemInvitee extends SyncObject implements AggregateMappable, IUpSyncable {
    private static final String KEY_IDENT = "ident";
    private static final String KEY_SCHEDULE_ITEM_OID = "schedule_item_oid";
    private static final String KEY_STATE = "state";
    private static final String KEY_ORGANIZER = "is_organizer";

    /**
     * The display strings for PENDING, ACCEPTED and DECLINED are read from application resources
     * when the enum is first initialized. ApplicationDelegate.getContext() must therefore return a
     * usable context before any State is touched; NEW's display string is fixed.
     */
    public enum State {
        NEW("new", "New"),
        PENDING("pending", ApplicationDelegate.getContext().getString(R.string.universal_pending)),
        ACCEPTED("accepted", ApplicationDelegate.getContext().getString(R.string.schedule_schedule_item_accept_button)),
        DECLINED("declined", ApplicationDelegate.getContext().getString(R.string.schedule_schedule_item_decline_button));

        private String val;
        private String displayVal;
        State(String val, String displayVal) {
            this.val = val;
            this.displayVal = displayVal;
        }

        public String value() {
            return val;
        }

        /**
         * Each comparison calls equals on the constant's value, so a null argument is allowed.
         * Anything unmatched, including null and "new", falls through to NEW. For example,
         * from("accepted") gives ACCEPTED, while from(null) and from("unknown") both give NEW.
         */
        public static State from(String val) {
            if (ACCEPTED.value().equals(val)) {
                return ACCEPTED;
            } else if (DECLINED.value().equals(val)) {
                return DECLINED;
            } else if (PENDING.value().equals(val)) {
                return PENDING;
            } else {
                return NEW;
            }
        }
    }

    //region Getters/Setters
    public String getScheduleItemOID() {
        return getAsString(KEY_SCHEDULE_ITEM_OID);
    }

    public void setScheduleItemOid(String scheduleItemId) {
        put(KEY_SCHEDULE_ITEM_OID, scheduleItemId);
    }

    public String getIdent() {
        return getAsString(KEY_IDENT);
    }

    public void setIdent(String ident) {
        put(KEY_IDENT, ident);
    }

    /**
     * Because of the fallback in State.from, a row with no stored state reads as NEW, which is
     * also what organizer rows created by createInvitee report.
     */
    public State getState() {
        return State.from(getAsString(KEY_STATE));
    }

    public void setState(String state) { put(KEY_STATE, state); }

    public boolean isOrganizer() {
        return getAsBoolean(KEY_ORGANIZER);
    }

    public Boolean getIsOrganizer() { return isOrganizer(); }

    public void setIsOrganizer(Boolean isOrganizer) { put(KEY_ORGANIZER, isOrganizer); }

    /**
     * Stores the enum's raw value (for example "declined") and then goes through the overridden
     * save, so the organizer default is applied here too.
     */
    public void saveWithState(State state) {
        setState(state.value());
        this.save();
    }

    //endregion

    public interface AssociatedScheduleItemCallback {
        void onCallback(ScheduleItem scheduleItem);
    }

    /**
     * A null callback returns at once without a query. The lookup runs off the main thread, and
     * onPostExecute hands the result to the callback on the main thread; that result is whatever
     * findFirstByOid returns for the stored schedule item oid.
     */
    public void getAssociatedScheduleItem(final AssociatedScheduleItemCallback callback) {
        if (callback == null) {
            return;
        }
        AsyncTask<Void, Void, ScheduleItem> task = new AsyncTask<Void, Void, ScheduleItem>() {
            @Override
            protected ScheduleItem doInBackground(Void... voids) {
                return ScheduleItem.findFirstByOid(ScheduleItem.class, getScheduleItemOID());
            }

            @Override
            protected void onPostExecute(ScheduleItem scheduleItem) {
                callback.onCallback(scheduleItem);
            }

        };
        AsyncTaskInstrumentation.execute(task);
    }

    @Override public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }
    @Override public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }
    /**
     * Adds the four invitee columns after the parent's entries. The map is rebuilt on every call,
     * so propertyNames and propertyType also rebuild it each time.
     */
    @Override public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertiesAndTypeMap = super.propertyNamesAndTypes();
        propertiesAndTypeMap.put(KEY_SCHEDULE_ITEM_OID, String.class);
        propertiesAndTypeMap.put(KEY_IDENT, String.class);
        propertiesAndTypeMap.put(KEY_STATE, String.class);
        propertiesAndTypeMap.put(KEY_ORGANIZER, Boolean.class);
        return propertiesAndTypeMap;
    }
    /**
     * Returns an empty mapping table, and the two methods after it do nothing.
     */
    @Override public String[][] getMappingFrom(String json_base) { return new String[][]{}; }
    @Override public void appendExtraDeserializedValues(JSONObject valuesFromC2, String mappingName) { }
    @Override public void onSyncSuccess(Object dbObject) { }

    /**
     * Strips server-managed timestamps and author fields before upload. A null blob, which
     * optJSONObject yields when the wrapper key is absent, is ignored.
     */
    private void prune(JSONObject contentBlob) {
        if (contentBlob == null) {
            return;
        }
        contentBlob.remove("updated_at");
        contentBlob.remove("updated_by");
        contentBlob.remove("created_at");
    }
    
    /**
     * The record is wrapped under "schedule_item_invitee", and pruning applies to that inner
     * object. For example, {"schedule_item_invitee":{"ident":..,"created_at":..}} is sent without
     * created_at.
     */
    @Override public JSONObject getSyncable() {
        JSONObject json = AggregateDeserializer.toJSON(this, "schedule_item_invitee");
        prune(json.optJSONObject("schedule_item_invitee"));
        return json;
    }

    @Override
    public long save() {
        // The default is applied only when the organizer key is absent from the content values, so
        // a flag that was already put is kept.
        if (!getContentValues().containsKey(KEY_ORGANIZER)) {
            setIsOrganizer(false);
        }
        return super.save();
    }
    
    private static boolean doesInviteeExist(String ident, String scheduleItemOID) {
        // Matches on both ident and schedule item oid, so the same ident may appear on different
        // schedule items.
        long count = SyncObject.getCount(ScheduleItemInvitee.class, KEY_IDENT + " = ? AND " + KEY_SCHEDULE_ITEM_OID + " = ?", ident, scheduleItemOID);
        return count > 0;
    }

    /** Tells the screens that the user accepted or declined an appointment (local broadcast, extra "state"). */
    public static void broadcastAttendanceStateUpdate(State state) {
        // The extra carries the raw state value, for example "accepted", and not the display
        // string.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(
                new Intent("com.pelnenix.appointment.attendanceStateUpdated").putExtra("state", state.value()));
    }

    public static ScheduleItemInvitee findFirstByIdentAndScheduleItem(String ident, String scheduleItemOID) {
        return findFirstByCriteria(ScheduleItemInvitee.class, KEY_IDENT + " = ? AND " + KEY_SCHEDULE_ITEM_OID + " = ?", ident, scheduleItemOID);
    }

    /**
     * Add the specified user as "organizer" and the specified attendees to the local db
     * @param hostIdent
     * @param scheduleItemOid
     * @param attendees Nullable. List of attendees we want to add to the event
     * @return List of invitees created or added
     */
    @NonNull
    public static List<ScheduleItemInvitee> addAttendeesToScheduleItemInLocalDb(
            @NonNull final String hostIdent,
            @NonNull final String scheduleItemOid,
            @Nullable final List<Attendee> attendees) {
        // The list is filled from inside the transaction callback. The host invitee is never added
        // to it, so it holds only newly created attendee rows.
        final List<ScheduleItemInvitee> scheduleItemInviteeList = new ArrayList<>();
        // The block always returns true, so success depends only on how executeInTransaction
        // finishes. On failure an empty list is returned even if rows were collected before the
        // failure.
        boolean success = StorageManager.getInstance().getDatabaseQueryHelper()
                .executeInTransaction(DBContext.DBContextType.EVENT, new DBTransaction() {
                    public boolean runWithDb(@NonNull SQLiteDatabaseHolder database) {

                        // add host to schedule item
                        ScheduleItemInvitee.createInvitee(hostIdent, scheduleItemOid, true);

                        // add attendees (if there are any) to the schedule items
                        if (attendees != null && attendees.size() > 0) {
                            // An attendee whose ident already has a row on this schedule item gets
                            // null from createInvitee and is left out. Repeated idents in the
                            // input are therefore added only once.
                            for (Attendee attendee : attendees) {
                                ScheduleItemInvitee scheduleItemInvitee = ScheduleItemInvitee.createInvitee(attendee.getIdent(), scheduleItemOid, false);
                                if (scheduleItemInvitee != null) {
                                    scheduleItemInviteeList.add(scheduleItemInvitee);
                                }
                            }
                        }

                        return true;
                    }
                });

        if (success) {
            return scheduleItemInviteeList;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns null when the pair already exists, and otherwise returns the saved new row. The host
     * call in the transaction ignores this result.
     */
    @Nullable
    private static ScheduleItemInvitee createInvitee(
            @Nullable String attendeeIdent, @NonNull String scheduleItemOid, boolean isOrganizer) {
        // create an invitee for the user
        if (!doesInviteeExist(attendeeIdent, scheduleItemOid)) {
            ScheduleItemInvitee invitee = new ScheduleItemInvitee();
            invitee.setIdent(attendeeIdent);
            invitee.setIsOrganizer(isOrganizer);
            invitee.setScheduleItemOid(scheduleItemOid);
            // Only non-organizers get PENDING; organizer rows are saved with no state and read
            // back as NEW through State.from.
            if (!isOrganizer) {
                invitee.setState(State.PENDING.value());
            }
            // The organizer flag is already set here, so the default in save does not change it.
            invitee.save();

            return invitee;

        } else {
            return null;
        }
    }

}

/*
 * Handles local changes to My Schedule and keeps the server in step: adding and removing sessions,
 * creating and updating custom items, and managing invitees. Each write first saves the record
 * locally with a status (added, updated, deleted, or an invitee state), then passes it to the sync
 * helper. Most writes also send a registration broadcast and log analytics. The static add and
 * remove methods return numeric exit codes: 0 for success, 3 when the policy forbids adding, and 4
 * when there is nothing to act on or scheduling is unavailable; a removal can also return the
 * policy helper's own code. The read methods exclude deleted rows, filter the results by group
 * restrictions, and build nx detail URLs for items and their sessions.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.SessionRegistrationState;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.GroupRestriction;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.EntityPolicyHelper;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.cvent.oss.android.util.ThreadUtil;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class MyScheduleHandler {
    private static final String TAG = MyScheduleHandler.class.getSimpleName();

    public MyScheduleHandler() {
    }

    /**
     * Removes specified item (granted, it exists) from schedule.
     *
     * @param item
     * @return exit code of operation
     */
    public static int removeFromSchedule(ScheduleItem item) {
        // Runs with logging and policy enforcement turned on.
        return removeFromSchedule(item, true);
    }

    /**
     * Removes specified item (granted, it exists) from schedule.
     *
     * @param item
     * @return exit code of operation
     */
    public static int removeFromSchedule(ScheduleItem item, boolean logExitCodeAndMetrics) {
        // The flag controls two things. When it is true, a nonzero policy code stops the removal
        // and is returned; when it is false, the policy result is ignored, the item is always
        // deleted, and no broadcast, metrics or toast is produced.
        EntityPolicyHelper policyHelper = new EntityPolicyHelper();

        if (item != null) {
            int exitCode = 0;

            // Only session-backed items, whose table name is activities, are checked against the
            // removal policy; custom items keep exitCode 0.
            if ("activities".equals(item.getEntityTableName())) {
                exitCode = policyHelper.isRemovingFromScheduleAllowed(item.getEntityRecordOid());
            }

            if (logExitCodeAndMetrics && exitCode != 0) {
                return exitCode;
            }

            // A failure in the local save is logged and swallowed, so the metrics and the online
            // delete still run and the method still returns 0.
            try {
                item.saveWithStatus(ScheduleItem.Status.deleted);
            } catch (Exception e) {
                CCLogger.error(TAG, "removeFromSchedule",
                        String.format("Error - Could not delete scheduled item. scheduleItem = %s. Error message = %s",
                                item, e.getLocalizedMessage()), e);
            }

            if (logExitCodeAndMetrics) {
                // Items with a backing entity trigger a registration broadcast and an entity
                // analytics event; items without a table name are logged as appointments.
                if (!TextUtils.isEmpty(item.getEntityTableName())) {
                    SessionRegistrationState.sendAddRemoveBroadcast(false, item.getEntityRecordOid());
                    AnalyticsEngine.logEventScheduleItem(TrackedParameterContext.ACTION_CONTEXT_DETAIL,
                            TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_ENTITY,
                            TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CANCELED,
                            0, item);
                } else {
                    AnalyticsEngine.logAppointment(item, TrackedParameterContext.ACTION_CONTEXT_DETAIL);
                }
            }

            // When the online delete fails, a toast on the main thread tells the user the
            // cancellation happened offline; because of the flag, this only occurs on logged
            // calls.
            boolean onlineDeleteSucceeded = MyScheduleSyncHelper.deleteFromSchedule(item);
            if(!onlineDeleteSucceeded && logExitCodeAndMetrics) {
                ThreadUtil.runOnMainThread(() -> Toast.makeText(ApplicationDelegate.getContext(), R.string.appointment_offline_cancellation_toast, Toast.LENGTH_SHORT).show());
            }

            return 0;
        }

        // A null item yields exit code 4.
        return 4;
    }

    /**
     * Resolves a session only for the activities table, matched case-insensitively; any other
     * table, or a null argument, returns null.
     */
    public Session findSession(String entityTableName, String entityOid) {
        Session session = null;
        if (entityTableName == null || entityOid == null) {
            return null;
        }

        if (entityTableName.equalsIgnoreCase("activities")) {
            session = SyncObject.findFirstByOid(Session.class, entityOid);
        }
        return session;
    }

    /**
     * Adds the session specified into My Schedule.
     *
     * @param session the session to be added. This session is referred to
     *                by ScheduleItem.
     * @return exit code of operation
     */
    public static int addToSchedule(@NonNull Session session) {
        // Runs with analytics logging turned on.
        return addToSchedule(session, true);
    }

    /**
     * Adds the session specified into My Schedule.
     *
     * @param session the session to be added. This session is referred to
     *                by ScheduleItem.
     * @return exit code of operation
     */
    public static int addToSchedule(@NonNull Session session, boolean logExitCodeAndMetrics) {
        ScheduleItem item;
        Event event = Event.getSelectedEvent();
        EntityPolicyHelper policyHelper = new EntityPolicyHelper();

        // Exit code 4 when no event is selected or the event does not allow session scheduling,
        // and 3 when the policy rejects the session; in both cases nothing is saved.
        if (event == null || !event.isSessionSchedulingEnabled()) {
            return 4;
        }

        if (policyHelper.isAddingSessionAllowed(session.getOid()) != 0) {
            return 3;
        }

        // Copies the session's identity, name, location name and start and end times into a new
        // item with status added.
        item = new ScheduleItem();
        item.setEntityRecordOid(session.getOid());
        item.setEntityTableName("activities");
        item.setName(session.getName());
        item.setLocation(session.getLocationName());

        // Coordinates are stored as strings, and each one is copied only if the location exists
        // and that value is not null.
        Location location = SyncObject.findFirstByOid(Location.class, session.getLocationOid());
        if (location != null) {
            if (location.getLongitude() != null) {
                item.setLongitude(Double.toString(location.getLongitude()));
            }
            if (location.getLatitude() != null) {
                item.setLatitude(Double.toString(location.getLatitude()));
            }
        }

        item.copyDateValueFromSyncObject(session, "start_datetime", "start_datetime");
        item.copyDateValueFromSyncObject(session, "end_datetime", "end_datetime");

        item.setStatus(ScheduleItem.Status.added);

        // If an item for this session already exists, the new one takes its id and oid, so
        // re-adding a removed session reuses the same record instead of creating a second one.
        ScheduleItem originalItem = SyncObject.findFirstByCriteria(ScheduleItem.class,
                String.format("%s = ? and %s = ?", "entity_table_name", "entity_record_oid"),
                item.getEntityTableName(), item.getEntityRecordOid());
        if (originalItem != null) {
            item.setId(originalItem.getId());
            item.setOid(originalItem.getOid());
        }
        item.save();

        // The sync call and the broadcast run whatever the flag says; only the analytics event
        // depends on it.
        MyScheduleSyncHelper.addToSchedule(item);
        SessionRegistrationState.sendAddRemoveBroadcast(true, item.getEntityRecordOid());
        if (logExitCodeAndMetrics) {
            AnalyticsEngine.logEventScheduleItem(TrackedParameterContext.ACTION_CONTEXT_DETAIL,
                    TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_ENTITY, TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CREATED,
                    0, item);
        }
        return 0;
    }

    /**
     * Stores the item locally as added, hands it to the sync helper with the caller's callback,
     * and broadcasts using the item's own oid rather than an entity record oid.
     */
    public void addToSchedule(ScheduleItem scheduleItem, HttpClientResultCallback callback) {
        scheduleItem.saveWithStatus(ScheduleItem.Status.added);
        MyScheduleSyncHelper.addToSchedule(scheduleItem, callback);
        SessionRegistrationState.sendAddRemoveBroadcast(true, scheduleItem.getOid());

    }

    /**
     * The invitee is saved locally as pending before syncing; any exception is logged and not
     * rethrown.
     */
    public void addInvitee(ScheduleItemInvitee invitee) {
        try {
            invitee.saveWithState(ScheduleItemInvitee.State.PENDING);
            MyScheduleSyncHelper.addToInvitees(invitee);
        } catch (Exception e) {
            CCLogger.error(TAG, "addInvitee", "Error - Could not add invitee. invitee = " + invitee, e);
        }
    }

    /**
     * A null list does nothing. Because addInvitee catches its own errors, one failing invitee
     * does not stop the rest.
     */
    public void addInvitees(List<ScheduleItemInvitee> invitees) {
        if (invitees != null) {
            for (ScheduleItemInvitee invitee : invitees) {
                addInvitee(invitee);
            }
        }
    }

    /**
     * Saves the item locally as updated, then syncs and broadcasts; if any step throws, the later
     * steps are skipped and the error is only logged.
     */
    public void updateScheduleItem(ScheduleItem item) {
        try {
            item.saveWithStatus(ScheduleItem.Status.updated);
            MyScheduleSyncHelper.updateScheduleItem(item);
            SessionRegistrationState.sendAddRemoveBroadcast(true, item.getOid());

        } catch (Exception e) {
            CCLogger.error(TAG, "updateScheduleItem",
                    String.format("Error - Could not update scheduled item. scheduleItem = %s. Error message = %s",
                            item, e.getLocalizedMessage()), e);
        }
    }

    /**
     * Returns the sync helper's result, or false if the local save, the analytics call or the sync
     * throws.
     */
    boolean updateInvitee(ScheduleItemInvitee invitee, ScheduleItemInvitee.State state, TrackedParameterContext contextAction) {
        try {
            invitee.saveWithState(state);
            AnalyticsEngine.logAppointment(invitee, contextAction);
            return MyScheduleSyncHelper.updateInvitee(invitee);
        } catch (Exception e) {
            CCLogger.error(TAG,
                    "updateInvitee",
                    String.format("Error - Could not update invitee. invitee = %s. Error message = %s",
                            invitee, e.getLocalizedMessage()),
                    e);
            return false;
        }
    }

    public void updateInviteeAsync(final String email, final String scheduleItemOid,
                                   ScheduleItemInvitee.State state,
                                   TrackedParameterContext contextAction) {

        // The lookup and update run in the background; onPostExecute then broadcasts the requested
        // state on the main thread, even when no matching invitee was found.
        AsyncTask updateInviteeTask = new AsyncTask<Object, Void, ScheduleItemInvitee.State>() {
            @Override
            protected ScheduleItemInvitee.State doInBackground(Object... params) {
                String email  = (String) params[0];
                String scheduleItemOid  = (String) params[1];
                ScheduleItemInvitee.State state  = (ScheduleItemInvitee.State)params[2];
                TrackedParameterContext contextAction = (TrackedParameterContext)params[3];
                ScheduleItemInvitee invitee = ScheduleItemInvitee.findFirstByIdentAndScheduleItem(scheduleItemOid, email); // callers pass (schedule item oid, user ident)
                if (invitee != null) {
                    updateInvitee(invitee, state, contextAction);
                }

                return state;
            }

            @Override
            protected void onPostExecute(ScheduleItemInvitee.State state) {
                ScheduleItemInvitee.broadcastAttendanceStateUpdate(state);
            }
        };

        // Arguments are passed in the order doInBackground unpacks them: email, schedule item oid,
        // state, context action.
        if(!(updateInviteeTask instanceof AsyncTask)) {
            updateInviteeTask.execute(email, scheduleItemOid, state, contextAction);
        } else {
            AsyncTaskInstrumentation.execute(updateInviteeTask, email, scheduleItemOid, state, contextAction);
        }
    }

    /**
     * Get a list of all items in my schedule for the given date. If date is null, then will return all items.
     */
    public List<ScheduleItem> getMySchedule(String date) {
        StringBuilder whereClause = new StringBuilder();
        // ifnull turns a null status or registration status into an empty string, so rows with no
        // status still pass the two not-equal tests while deleted and pending-registration rows
        // are dropped.
        whereClause.append(String.format(" ( ifnull(%s, '') != '%s' AND ifnull(%s, '') != '%s')",
                "status", ScheduleItem.Status.deleted,
                "registration_status", ScheduleItem.RegistrationStatus.pending_registration));


        // When a date is given, it must match the yyyy-MM-dd day of start_datetime as it is
        // inserted into the clause; with null or empty, every day is returned.
        if (!TextUtils.isEmpty(date)) {
            whereClause.append(" and (");
            whereClause.append(" strftime('%Y-%m-%d', ").append("start_datetime").append(")");
            whereClause.append(" = '").append(date).append("' ").append(") ");
        }

        // Rows are sorted by start time and then by end time, both ascending.
        List<ScheduleItem> schedule = (List<ScheduleItem>) SyncObject.findByCriteria(ScheduleItem.class,
                whereClause.toString(),
                String.format("%s ASC, %s ASC", "start_datetime", "end_datetime"));

        // Last filter out items that the user is not allowed to view according to group restrictions
        List<ScheduleItem> allowedItems = new ArrayList<>();

        // Group restrictions are applied in memory after the query, and only the items that are
        // kept are refreshed from their backing activity.
        for(ScheduleItem item : schedule) {
            boolean isItemAllowed = GroupRestriction.isUserAllowedToViewEntity(item.getEntityTableName(), item.getEntityRecordOid());

            if(isItemAllowed) {
                item.updateWithBackingActivity();
                allowedItems.add(item);
            }
        }

        return allowedItems;
    }

    /**
     * Build an nx url for getting a specific schedule item.
     *
     * @param scheduleItem item of interest
     * @return nx url for the scheduled item
     */
    public String getNxUrlForScheduleItem(ScheduleItem scheduleItem) {
        if (scheduleItem == null || scheduleItem.getOid() == null) {
            return null;
        }

        CompassUriBuilder nxUrlBuilder = new CompassUriBuilder();
        nxUrlBuilder.encodedPath("nx://detail");

        nxUrlBuilder.appendQueryParameter("tableName", "schedule_items");
        nxUrlBuilder.appendQueryParameter("oid", scheduleItem.getOid());

        return nxUrlBuilder.toString();
    }

    /**
     * Same form as above, but it points at the backing session, with tableName=activities and the
     * entity record oid, and returns null when that oid is missing.
     */
    public String getNxUrlForActivity(ScheduleItem scheduleItem) {
        if (scheduleItem == null || scheduleItem.getEntityRecordOid() == null) {
            return null;
        }

        CompassUriBuilder nxUrlBuilder = new CompassUriBuilder();
        nxUrlBuilder.encodedPath("nx://detail");

        nxUrlBuilder.appendQueryParameter("tableName", "activities");
        nxUrlBuilder.appendQueryParameter("oid", scheduleItem.getEntityRecordOid());

        return nxUrlBuilder.toString();
    }

    /**
     * The activities table is matched case-insensitively and schedule_items exactly. The removal
     * runs with logging and the policy check on; an unknown table or a missing item returns 4.
     */
    public static int removeFromSchedule(@Nullable String entityTableName, String entityOid) {
        ScheduleItem item = null;

        if ("activities".equalsIgnoreCase(entityTableName)) {
            item = MyScheduleHandler.findScheduleItemBySessionOid(entityOid);
        } else if ("schedule_items".equals(entityTableName)) {
            item = SyncObject.findFirstByOid(ScheduleItem.class, entityOid);
        }

        if (item != null) {
            return MyScheduleHandler.removeFromSchedule(item);
        }
        return 4;
    }

    /**
     * Matches on entity_record_oid alone and returns the first row found.
     */
    public static ScheduleItem findScheduleItemBySessionOid(String sessionOid) {
        return ScheduleItem.findFirstByCriteria(ScheduleItem.class,
                String.format("%s = ?", "entity_record_oid"),
                sessionOid);
    }

    /**
     * Returns the next possible user action to perform on this session.
     */
    public AvailableAction getNextAvailableCheckinUserAction(String tableName, String oid) {

        AvailableAction nextUserAction = AvailableAction.NO_AVAILABLE_ACTION;
        Event event = Event.getSelectedEvent();

        // The result is NO_AVAILABLE_ACTION unless an event is selected, check-in is enabled, and
        // both a schedule item and its session are found.
        if (event == null) {
            return nextUserAction;
        }

        if (!event.isCheckinEnabled()) {
            return nextUserAction;
        }

        ScheduleItem scheduleItem = getScheduleItem(tableName, oid);
        String entityOid = null;

        // Prefers the oid stored on the schedule item; when there is none, an activities lookup
        // falls back to the given oid as the session oid.
        if (scheduleItem != null) {
            entityOid = scheduleItem.getEntityRecordOid();
        } else if (tableName.equals("activities")) {
            // We are dealing with a session guaranteed here.
            entityOid = oid;
        }

        Session entity = findSession(tableName, entityOid);

        if (scheduleItem == null || entity == null) {
            return nextUserAction;
        }

        // The only results that can come back are CHECKIN before the user has checked in and
        // CHECKED_IN afterward.
        if (!entity.userHasCheckedIn()) {
            nextUserAction = AvailableAction.CHECKIN;
            return nextUserAction;
        } else {
            return AvailableAction.CHECKED_IN;
        }
    }

    /**
     * Table names are compared case-sensitively here; anything other than schedule_items or
     * activities, or a null argument, gives null.
     */
    private ScheduleItem getScheduleItem(String entityTableName, String oid) {
        ScheduleItem item = null;
        if (entityTableName == null || oid == null) {
            return null;
        }

        if (entityTableName.equals("schedule_items")) {
            item = getScheduleItemByOid(oid);
        } else if (entityTableName.equals("activities")) {
            item = getScheduleItemFromSessionOid(oid);
        }
        return item;
    }

    /**
     * Finds a non-deleted item for this session. The table name is a fixed literal in the clause,
     * and the session oid is bound as a parameter.
     */
    private ScheduleItem getScheduleItemFromSessionOid(String sessionOid) {
        String equalTableNameFormat = String.format("%s = '%s'", "entity_table_name", "activities");
        String equalEntityOidFormat = String.format("%s = ?", "entity_record_oid");
        String notEqualDeletedFormat = String.format("ifnull(%s, '') != '%s'", "status", ScheduleItem.Status.deleted);
        String whereClause = equalTableNameFormat + " and " +
                equalEntityOidFormat + " and " +
                notEqualDeletedFormat;
        return ScheduleItem.findFirstByCriteria(ScheduleItem.class, whereClause, sessionOid);
    }

    /**
     * Matches the item's own oid and skips rows whose status is deleted.
     */
    private ScheduleItem getScheduleItemByOid(String oid) {
        String equalOidFormat = String.format("%s = ?", "oid");
        String notEqualDeletedFormat = String.format("ifnull(%s, '') != '%s'", "status", ScheduleItem.Status.deleted);
        String whereClause = equalOidFormat + " and " + notEqualDeletedFormat;
        return ScheduleItem.findFirstByCriteria(ScheduleItem.class, whereClause, oid);
    }
}

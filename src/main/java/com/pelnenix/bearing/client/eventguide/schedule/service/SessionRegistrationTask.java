package com.pelnenix.bearing.client.eventguide.schedule.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SessionRegistrationTask reserves a spot in a session: it puts the session on the user's schedule as a
 * {@link ScheduleItem} pending registration and sends a POST to the event's session registrations
 * ({@code V3_SESSION_UNREGISTRATION_URL}, the collection that the unregistration DELETEs from) with
 * {@code {"activity_oid", "schedule_item_oid", "scheduled_activity_oid", "entity_table_name", "event_oid",
 * "operation": "register"}}. {@link SessionReservationCallback} marks the item registered or removes it.
 */
public class SessionRegistrationTask extends SessionReservationTask {
    private static final String TAG = "SessionRegistrationTask";

    public SessionRegistrationTask(@NonNull SessionSchedulingRequest sessionSchedulingRequest) {
        super(sessionSchedulingRequest);
    }

    /**
     * @return the session's schedule item; a new one (like {@code MyScheduleHandler.addToSchedule}, without
     * sending it to the schedule items) when the session is not on the schedule
     */
    @Nullable
    @Override
    protected ScheduleItem findScheduleItem(@NonNull Session session) {
        ScheduleItem item = super.findScheduleItem(session);
        if (item != null) {
            return item;
        }

        item = new ScheduleItem();
        item.setEntityRecordOid(session.getOid());
        item.setEntityTableName(Session.TABLE_NAME);
        item.setName(session.getName());
        item.setLocation(session.getLocationName());

        Location location = SyncObject.findFirstByOid(Location.class, session.getLocationOid());
        if (location != null) {
            if (location.getLongitude() != null) {
                item.setLongitude(Double.toString(location.getLongitude()));
            }
            if (location.getLatitude() != null) {
                item.setLatitude(Double.toString(location.getLatitude()));
            }
        }

        item.copyDateValueFromSyncObject(session, Session.COL_START_DATETIME, ScheduleItem.COL_START_DATETIME);
        item.copyDateValueFromSyncObject(session, Session.COL_END_DATETIME, ScheduleItem.COL_END_DATETIME);
        item.setStatus(ScheduleItem.Status.added);

        // reuse the row of an item the user removed before
        ScheduleItem deletedItem = SyncObject.findFirstByCriteria(ScheduleItem.class,
                String.format("%s = ? and %s = ?", ScheduleItem.COL_ENTITY_TABLE_NAME, ScheduleItem.COL_ENTITY_RECORD_OID),
                Session.TABLE_NAME, session.getOid());
        if (deletedItem != null) {
            item.setId(deletedItem.getId());
            item.setOid(deletedItem.getOid());
        }
        item.save();
        scheduleItemCreated = true;
        return item;
    }

    @Override
    protected JSONObject buildSessionRequestJSONBody(Session session, @NonNull ScheduleItem scheduleItem) {
        JSONObject body = new JSONObject();
        try {
            body.put("activity_oid", session.getOid());
            body.put("schedule_item_oid", scheduleItem.getOid());
            body.put("scheduled_activity_oid", scheduleItem.getOid());
            body.put("entity_table_name", Session.TABLE_NAME);
            body.putOpt("event_oid", getEventOid());
            body.put("operation", sessionSchedulingRequest.getReservationOperation());
        } catch (JSONException e) {
            CCLogger.error(TAG, "buildSessionRequestJSONBody", "Error building the registration of session "
                    + session.getOid(), e);
        }
        return body;
    }

    @Override
    protected String getRequestUrl(Session session, ScheduleItem scheduleItem) {
        return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SESSION_UNREGISTRATION_URL, getEventOid()).toString();
    }

    @Override
    protected void dispatch(String requestUrl, JSONObject jsonPayload, JSONObject requestContext) {
        CompassHttpClient.getInstance().post(requestUrl, jsonPayload, requestContext).dispatch(
                SessionReservationCallback.class);
    }
}

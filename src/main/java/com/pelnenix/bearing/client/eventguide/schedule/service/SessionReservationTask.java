package com.pelnenix.bearing.client.eventguide.schedule.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.SessionRegistrationState;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.SessionReservationRequestContextWrapper;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

/**
 * Base of the tasks that reserve a spot in a session ({@link SessionRegistrationTask}) or give it up
 * ({@link SessionUnregistrationTask}) with the scheduling server's session registrations.
 * <p>
 * In the background it finds the user's {@link ScheduleItem} of the session, marks it pending
 * ({@code registration_status} {@code pending_registration} / {@code pending_unregistration}) and sends the request
 * that the subclass describes ({@link #getRequestUrl}, {@link #buildSessionRequestJSONBody}, {@link #dispatch}).
 * The request's context is a {@link SessionReservationRequestContextWrapper}; {@link SessionReservationCallback}
 * handles the answer. When the request cannot be sent, the pending mark is undone and the scheduling request fails.
 */
public abstract class SessionReservationTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SessionReservationTask";

    @NonNull
    protected final SessionSchedulingRequest sessionSchedulingRequest;

    /**
     * True when {@link #findScheduleItem} made a new item for this request (undone by deleting it).
     */
    protected boolean scheduleItemCreated;

    public SessionReservationTask(@NonNull SessionSchedulingRequest sessionSchedulingRequest) {
        this.sessionSchedulingRequest = sessionSchedulingRequest;
    }

    /**
     * @param session      The session to reserve or give up.
     * @param scheduleItem The user's schedule item of the session.
     * @return the JSON body of the request, or null for none
     */
    @Nullable
    protected abstract JSONObject buildSessionRequestJSONBody(Session session, @NonNull ScheduleItem scheduleItem);

    /**
     * @return the URL of the request, or an empty string when it cannot be made (no event)
     */
    protected abstract String getRequestUrl(Session session, ScheduleItem scheduleItem);

    /**
     * Sends the request through {@code CompassHttpClient}, to be answered to {@link SessionReservationCallback}.
     *
     * @param requestUrl     From {@link #getRequestUrl}.
     * @param jsonPayload    From {@link #buildSessionRequestJSONBody}.
     * @param requestContext The {@link SessionReservationRequestContextWrapper}'s JSON, kept with the request.
     */
    protected abstract void dispatch(String requestUrl, JSONObject jsonPayload, JSONObject requestContext);

    /**
     * @return the user's schedule item of the session that the request is about, or null when there is none.
     * The default is the session's current (not deleted) item; a registration creates one (saved, and flagged
     * in {@link #scheduleItemCreated}).
     */
    @Nullable
    protected ScheduleItem findScheduleItem(@NonNull Session session) {
        return ScheduleItem.scheduleItemForActivity(session);
    }

    @Override
    protected void onPreExecute() {
        Session session = sessionSchedulingRequest.getSession();
        if (session != null) {
            // the detail and the list show the session as pending until the server answers
            SessionRegistrationState.sendBroadcast("sessionsPending", session.getOid());
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Session session = sessionSchedulingRequest.getSession();
        if (session == null || TextUtils.isEmpty(session.getOid())) {
            CCLogger.warn(TAG, "doInBackground", "no session to " + sessionSchedulingRequest.getReservationOperation());
            return false;
        }

        ScheduleItem scheduleItem;
        try {
            scheduleItem = findScheduleItem(session);
        } catch (Exception e) {
            CCLogger.error(TAG, "doInBackground", "Error finding the schedule item of session " + session.getOid(), e);
            return false;
        }
        if (scheduleItem == null) {
            CCLogger.warn(TAG, "doInBackground", "no schedule item for session " + session.getOid());
            return false;
        }

        String previousRegistrationStatus = scheduleItem.getRegistrationStatus();
        scheduleItem.put(ScheduleItem.COL_REGISTRATION_STATUS, sessionSchedulingRequest.isIntendingToRegister()
                ? ScheduleItem.RegistrationStatus.pending_registration.name()
                : ScheduleItem.RegistrationStatus.pending_unregistration.name());
        scheduleItem.save();

        String requestUrl = getRequestUrl(session, scheduleItem);
        if (TextUtils.isEmpty(requestUrl)) {
            CCLogger.warn(TAG, "doInBackground", "no URL to " + sessionSchedulingRequest.getReservationOperation()
                    + " session " + session.getOid());
            undoPending(scheduleItem, previousRegistrationStatus);
            return false;
        }

        SessionReservationRequestContextWrapper requestContext = new SessionReservationRequestContextWrapper(
                sessionSchedulingRequest.getMetricContext(),
                session.getOid(),
                scheduleItem.getOid(),
                getEventOid(),
                sessionSchedulingRequest.getReservationOperation(),
                session.getCapacityType());

        try {
            dispatch(requestUrl, buildSessionRequestJSONBody(session, scheduleItem), requestContext.getJsonObject());
        } catch (Exception e) {
            CCLogger.error(TAG, "doInBackground", "Error sending the " + sessionSchedulingRequest.getReservationOperation()
                    + " request of session " + session.getOid(), e);
            undoPending(scheduleItem, previousRegistrationStatus);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean dispatched) {
        if (!Boolean.TRUE.equals(dispatched) && sessionSchedulingRequest.getSession() != null) {
            // puts the schedule button back
            sessionSchedulingRequest.onRequestFailed();
        }
    }

    /**
     * @return the event of the request, or the selected event's oid when the request has none
     */
    @Nullable
    protected String getEventOid() {
        String eventOid = sessionSchedulingRequest.getEventOid();
        return TextUtils.isEmpty(eventOid) ? com.pelnenix.bearing.client.model.Event.getSelectedEventOid() : eventOid;
    }

    private void undoPending(@NonNull ScheduleItem scheduleItem, @Nullable String previousRegistrationStatus) {
        if (scheduleItemCreated) {
            // the item was made for this request
            scheduleItem.delete();
        } else {
            scheduleItem.put(ScheduleItem.COL_REGISTRATION_STATUS, previousRegistrationStatus);
            scheduleItem.save();
        }
    }
}

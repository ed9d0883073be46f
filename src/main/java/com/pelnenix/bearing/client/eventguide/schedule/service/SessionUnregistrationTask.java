/*
 * Sends a session unregistration as an HTTP DELETE. It reuses the reservation task flow from its
 * superclass and overrides only the body, URL and dispatch steps. The URL is the unregistration
 * endpoint with the schedule item's oid appended as a path segment, no JSON body is built, and
 * SessionReservationCallback handles the response.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;

import org.json.JSONObject;

/**
 * SessionUnregistrationTask is responsible to send a DELETE request to unregister a session.
 */
public class SessionUnregistrationTask extends SessionReservationTask {
    public SessionUnregistrationTask(@NonNull SessionSchedulingRequest sessionSchedulingRequest) {
        super(sessionSchedulingRequest);
    }

    @Override
    protected JSONObject buildSessionRequestJSONBody(Session session, @NonNull ScheduleItem scheduleItem) {
        // An unregistration builds no JSON body; the target is carried only in the URL path.
        return null;
    }

    @Override
    protected String getRequestUrl(Session session, ScheduleItem scheduleItem) {
        CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SESSION_UNREGISTRATION_URL);
        // scheduleItem must not be null here, because its oid is read directly.
        uriBuilder.appendPath(scheduleItem.getOid());
        return uriBuilder.toString();
    }

    @Override
    protected void dispatch(String requestUrl, JSONObject jsonPayload, JSONObject requestContext) {
        CompassHttpClient.getInstance().delete(requestUrl, jsonPayload, requestContext).dispatch(
                SessionReservationCallback.class);
    }
}

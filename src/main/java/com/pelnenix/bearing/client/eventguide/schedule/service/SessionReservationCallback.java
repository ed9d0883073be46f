/*
 * Turns the server's answer to a session reservation into local schedule changes, analytics and a
 * user-visible result. The two background handlers run on a worker thread: they may poll a pending
 * answer, change the stored ScheduleItem, and record the outcome in the succeeded, sessionFull and
 * offline fields. The two post-execute handlers then call report, which reads those fields to
 * choose the broadcasts and the toast. A report therefore depends on a background handler of the
 * same instance having run first, and each instance serves one request.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.SessionRegistrationState;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.ReservationResponse;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.ReservationStatusPollingInfo;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.SessionReservationRequestContextWrapper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.net.httpclient.AsyncDispatchCallback;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server's answer to a session registration (POST) or unregistration (DELETE) sent by a
 * {@link SessionReservationTask}. The request's context is a {@link SessionReservationRequestContextWrapper}.
 * <ul>
 * <li>The answer is read as a {@link ReservationResponse}. An answer that is still pending with
 * {@code status_data} is polled at its {@code status_url} by its {@code status_poll_schedule} until it is
 * done or {@code expires_at}.</li>
 * <li>Success: a registration marks the schedule item {@code registered} (or stores the server's
 * {@code scheduled_activity}); an unregistration removes the item. Then {@code sessionsAdded} /
 * {@code sessionsRemoved} is broadcast.</li>
 * <li>Failure (errors in the answer, an error status, or an HTTP error): the pending item is put back as it was,
 * {@code sessionsFull} is broadcast when the server says the session is full, otherwise the schedule button is
 * put back; a toast tells the user. The request is not retried later.</li>
 * </ul>
 */
public class SessionReservationCallback extends AsyncDispatchCallback {
    private static final String TAG = "SessionReservationCallback";

    /**
     * The operation is compared with this exactly, and any other value is handled as an
     * unregistration.
     */
    private static final String OPERATION_REGISTER = "register";

    /**
     * Outcome computed in the background, reported on the main thread.
     */
    private boolean succeeded;
    /**
     * Set by both background handlers from the server's code, the request status or HTTP 409;
     * report uses it only for registrations.
     */
    private boolean sessionFull;
    /**
     * Set only on the HTTP error path, so an answer that arrives as JSON always gets the
     * server-error toast rather than the connectivity one.
     */
    private boolean offline;

    public SessionReservationCallback() {
        super();
    }

    /**
     * A reservation is answered now or not at all: a later retry could reserve a spot the user no longer expects.
     */
    @Override
    public boolean shouldRetry(@NonNull HttpRequestDetails details, @NonNull ErrorHttpResult result) {
        return false;
    }

    @WorkerThread
    @Override
    public void onBackgroundComplete(@NonNull HttpRequestDetails request, @NonNull JsonHttpResult response) {
        // The context carries the session, the schedule item oid and the operation from the task;
        // it is rebuilt from the request's JSON on each callback.
        SessionReservationRequestContextWrapper context = new SessionReservationRequestContextWrapper(request.context());
        JSONObject json = response.json == null ? new JSONObject() : response.json;
        try {
            // May block this worker thread for as long as the answer's expiry allows, sleeping
            // between polls.
            ReservationResponse reservation = awaitResult(new ReservationResponse(json), context);
            if (reservation != null && isSuccessful(reservation)) {
                applySuccess(reservation, context);
                succeeded = true;
            } else {
                // A null result means polling ran out or was interrupted, and both are reported as
                // polling_expired.
                String code = reservation == null ? "polling_expired" : firstErrorCode(reservation);
                // With a null answer, only the code decides, and polling_expired does not contain
                // "full".
                sessionFull = isFull(reservation, code);
                applyFailure(context, code);
            }
        } catch (Exception e) {
            CCLogger.error(TAG, "onBackgroundComplete", "Error handling the " + context.getReservationOperation()
                    + " of session " + context.getSessionOid(), e);
            // Also reached when applySuccess throws partway through, so a partly applied success
            // is undone as a failure and succeeded stays false.
            applyFailure(context, "client_error");
        }
    }

    @WorkerThread
    @Override
    public void onBackgroundError(@NonNull HttpRequestDetails request, @NonNull ErrorHttpResult error) {
        SessionReservationRequestContextWrapper context = new SessionReservationRequestContextWrapper(request.context());
        HubError hubError = error.error;
        HubError.HubErrorCode errorCode = hubError == null ? null : hubError.getStatusCode();
        // These four codes mean the request probably never reached the server, so report shows the
        // connectivity message instead of the server error.
        offline = errorCode == HubError.HubErrorCode.DEVICE_OFFLINE
                || errorCode == HubError.HubErrorCode.CONNECT_EXCEPTION
                || errorCode == HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT
                || errorCode == HubError.HubErrorCode.GATEWAY_TIMEOUT;

        // the body of an error answer may be a reservation answer with its errors
        String code = errorCode == null ? "http_" + error.statusCode : errorCode.name().toLowerCase();
        // Stays null unless the error body parses, and isFull accepts null.
        ReservationResponse reservation = null;
        String body = hubError == null ? null : hubError.getHubErrorMessage();
        // Only a body that looks like a JSON object is parsed; the JSONException or
        // RuntimeException is swallowed and the HTTP-derived code is kept.
        if (!TextUtils.isEmpty(body) && body.trim().startsWith("{")) {
            try {
                reservation = new ReservationResponse(new JSONObject(body));
                String serverCode = firstErrorCode(reservation);
                if (!TextUtils.isEmpty(serverCode)) {
                    // For example, with no hub code and status 500 the code starts as http_500; a
                    // parsed body whose first error code is session_full replaces it.
                    code = serverCode;
                }
            } catch (JSONException | RuntimeException e) {
                // not a reservation answer
            }
        }
        // A 409 counts as full whatever the body says.
        sessionFull = error.statusCode == 409 || isFull(reservation, code);
        CCLogger.warn(TAG, "onBackgroundError", context.getReservationOperation() + " of session "
                + context.getSessionOid() + " failed: HTTP " + error.statusCode + " " + code);
        applyFailure(context, code);
    }

    @Override
    public void onPostExecuteComplete(@NonNull HttpRequestDetails request, @NonNull JsonHttpResult response) {
        // Both post-execute handlers report in the same way, because the outcome was already
        // stored by the background handler.
        report(new SessionReservationRequestContextWrapper(request.context()));
    }

    @Override
    public void onPostExecuteError(@NonNull HttpRequestDetails request, @NonNull ErrorHttpResult error) {
        report(new SessionReservationRequestContextWrapper(request.context()));
    }

    /**
     * Polls a pending answer until it is done.
     *
     * @return the final answer, or null when it was still pending when the polling expired
     */
    @Nullable
    @WorkerThread
    private static ReservationResponse awaitResult(@NonNull ReservationResponse reservation,
                                                   @NonNull SessionReservationRequestContextWrapper context) {
        ReservationStatusPollingInfo pollInfo = reservation.getPollInfo();
        // An answer that is not pending, or that gives no status URL, is returned as it is, even
        // when it is pending.
        if (!isPending(reservation) || pollInfo == null || TextUtils.isEmpty(pollInfo.getStatusUrl())) {
            return reservation;
        }
        long[] schedule = pollInfo.getStatusPollSchedule();
        if (schedule == null || schedule.length == 0) {
            // Without a schedule, polls are one second apart.
            schedule = new long[] {1000L};
        }
        int attempt = 0;
        // expires_at is compared with System.currentTimeMillis, so it is epoch milliseconds. An
        // expiry already in the past skips the loop and returns null.
        while (System.currentTimeMillis() < pollInfo.getExpiresAt()) {
            // The last delay repeats: with a schedule of 500, 1000 and 5000, the waits are 500,
            // 1000, 5000, 5000 and so on.
            long delay = schedule[Math.min(attempt, schedule.length - 1)];
            try {
                // The wait is cut to the time left before expiry and never goes below zero, so the
                // final poll happens close to expires_at.
                Thread.sleep(Math.max(0L, Math.min(delay, pollInfo.getExpiresAt() - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored, and the caller treats the null result as an
                // expired poll.
                return null;
            }
            attempt++;
            // Set before the GET because the context JSON goes with the poll request.
            context.setNthPolling(attempt);
            HttpResult result = CompassHttpClient.getInstance()
                    .get(pollInfo.getStatusUrl(), null, context.getJsonObject())
                    .waitForResponse();
            if (result instanceof JsonHttpResult && ((JsonHttpResult) result).json != null) {
                // Only a JSON answer resets the retry count; any other result counts as an error
                // retry, and polling goes on until expiry.
                context.resetDependencyErrorRetries();
                ReservationResponse polled = new ReservationResponse(((JsonHttpResult) result).json);
                if (!isPending(polled)) {
                    return polled;
                }
                if (polled.getPollInfo() != null) {
                    // Later answers can change the URL and the expiry, but the delay schedule
                    // stays the one taken from the first answer.
                    pollInfo = polled.getPollInfo();
                }
            } else {
                context.setNthErrorRetry(context.getNthErrorRetry() + 1);
            }
        }
        return null;
    }

    private static boolean isPending(@NonNull ReservationResponse reservation) {
        String status = reservation.getRequestStatus();
        // Status matching ignores case, and a null status is never pending.
        return status != null && ("pending".equalsIgnoreCase(status) || "processing".equalsIgnoreCase(status)
                || "queued".equalsIgnoreCase(status));
    }

    private static boolean isSuccessful(@NonNull ReservationResponse reservation) {
        JSONArray errors = reservation.getErrors();
        // Any entry in errors fails the answer, even when the status would count as success.
        if (errors != null && errors.length() > 0) {
            return false;
        }
        String status = reservation.getRequestStatus();
        // A missing status, or one not in this list, counts as success; a pending status counts as
        // failure here.
        return status == null || !(isPending(reservation) || "failed".equalsIgnoreCase(status)
                || "error".equalsIgnoreCase(status) || "rejected".equalsIgnoreCase(status)
                || "full".equalsIgnoreCase(status));
    }

    @NonNull
    private static String firstErrorCode(@NonNull ReservationResponse reservation) {
        JSONArray errors = reservation.getErrors();
        if (errors != null && errors.length() > 0) {
            JSONObject error = errors.optJSONObject(0);
            // An entry can be an object with a code field or a plain string.
            String code = error == null ? errors.optString(0) : error.optString("code");
            if (!TextUtils.isEmpty(code)) {
                return code;
            }
        }
        String status = reservation.getRequestStatus();
        // Falls back to the request status, then to unknown, so the result is never empty.
        return TextUtils.isEmpty(status) ? "unknown" : status;
    }

    private static boolean isFull(@Nullable ReservationResponse reservation, @Nullable String code) {
        // Substring match ignoring case: session_full and FULL both count.
        boolean full = code != null && code.toLowerCase().contains("full");
        if (!full && reservation != null) {
            full = "full".equalsIgnoreCase(reservation.getRequestStatus());
        }
        return full;
    }

    @WorkerThread
    private static void applySuccess(@NonNull ReservationResponse reservation,
                                     @NonNull SessionReservationRequestContextWrapper context) {
        ScheduleItem item = findItem(context);
        // Both branches need the local item's oid from the context. Without it, findItem gives
        // null and only the analytics event is logged.
        if (OPERATION_REGISTER.equals(context.getReservationOperation())) {
            ScheduleItem serverItem = reservation.getScheduleActivity();
            if (serverItem != null && !TextUtils.isEmpty(serverItem.getOid())) {
                // the server made the schedule item: it replaces the local one
                if (item != null && !serverItem.getOid().equals(item.getOid())) {
                    // A server item with a different oid replaces the local row, which is deleted.
                    item.delete();
                } else if (item != null) {
                    // With the same oid, the server item takes the local item's id before it is
                    // saved.
                    serverItem.setId(item.getId());
                }
                item = serverItem;
            } else if (item != null && !TextUtils.isEmpty(reservation.getScheduleItemOid())
                    && !reservation.getScheduleItemOid().equals(item.getOid())) {
                // Without a server item, a new oid from the answer is applied to the local item.
                item.updateWithNewOid(reservation.getScheduleItemOid());
            }
            if (item != null) {
                // A server item is saved in the same way even when there is no local item.
                item.setStatus(ScheduleItem.Status.added);
                item.put(ScheduleItem.COL_REGISTRATION_STATUS, ScheduleItem.RegistrationStatus.registered.name());
                item.save();
            }
        } else if (item != null) {
            // the server removed the registration and its schedule item
            item.delete();
        }
        AnalyticsEngine.logSessionEnrollmentAction(metricContext(context), context.getReservationOperation(),
                TextUtils.isEmpty(context.getSessionCapacityType()) ? "unknown" : context.getSessionCapacityType(),
                context.getSessionOid());
    }

    @WorkerThread
    private static void applyFailure(@NonNull SessionReservationRequestContextWrapper context, @NonNull String code) {
        ScheduleItem item = findItem(context);
        if (item != null) {
            if (OPERATION_REGISTER.equals(context.getReservationOperation())) {
                // Only an item still pending_registration is deleted; one already registered is
                // left as it is.
                if (ScheduleItem.RegistrationStatus.pending_registration.name().equals(item.getRegistrationStatus())) {
                    // the item was made for the registration
                    item.delete();
                }
            } else {
                // A failed unregistration always restores registered, not whatever status the task
                // recorded before marking it pending.
                item.put(ScheduleItem.COL_REGISTRATION_STATUS, ScheduleItem.RegistrationStatus.registered.name());
                item.save();
            }
        }
        AnalyticsEngine.logSessionEnrollmentRequestError(code, context.getReservationOperation(),
                TextUtils.isEmpty(context.getSessionCapacityType()) ? "unknown" : context.getSessionCapacityType(),
                context.getSessionOid());
    }

    @Nullable
    private static ScheduleItem findItem(@NonNull SessionReservationRequestContextWrapper context) {
        String oid = context.getScheduleItemOid();
        // An empty oid skips the lookup, so no local change is made.
        return TextUtils.isEmpty(oid) ? null : SyncObject.findFirstByOid(ScheduleItem.class, oid);
    }

    @NonNull
    private static TrackedParameterContext metricContext(@NonNull SessionReservationRequestContextWrapper context) {
        String metrics = context.getJsonObject().optString("metrics");
        // Matches the metrics string from the context against each constant's toString; any value
        // without a match logs as ACTION_CONTEXT_DETAIL.
        for (TrackedParameterContext value : TrackedParameterContext.values()) {
            if (value.toString().equals(metrics)) {
                return value;
            }
        }
        return TrackedParameterContext.ACTION_CONTEXT_DETAIL;
    }

    /**
     * Main thread: tells the detail and the lists the new state of the session.
     */
    private void report(@NonNull SessionReservationRequestContextWrapper context) {
        String sessionOid = context.getSessionOid();
        boolean register = OPERATION_REGISTER.equals(context.getReservationOperation());
        // register picks sessionsAdded or sessionsRemoved, and a success shows no toast.
        if (succeeded) {
            SessionRegistrationState.sendAddRemoveBroadcast(register, sessionOid);
            return;
        }
        // A full answer to an unregistration falls through to the revert broadcast.
        if (sessionFull && register) {
            SessionRegistrationState.sendBroadcast("sessionsFull", sessionOid);
        } else {
            // back to the state before the request
            SessionRegistrationState.sendAddRemoveBroadcast(!register, sessionOid);
        }
        // The toast is skipped when there is no application context, but the broadcasts above are
        // still sent.
        if (ApplicationDelegate.getContext() != null) {
            Toast.makeText(ApplicationDelegate.getContext(), offline ? R.string.universal_check_connectivity
                    : R.string.universal_server_request_error, Toast.LENGTH_LONG).show();
        }
    }
}

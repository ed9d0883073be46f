package com.pelnenix.bearing.client.eventguide.schedule.service.model;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.model.ScheduleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReservationResponse wraps up the sessions/scheduleItems Reservation response. It has deserialization logic.
 */
public class ReservationResponse {
    private String requestStatus;
    private JSONArray errors;
    private String sessionOid;
    private String scheduleItemOid;
    private String requestAction;
    private ScheduleItem scheduleActivity;
    private ReservationStatusPollingInfo pollInfo;

    /**
     * Instantiates a new Reservation response.
     *
     * @param reservationResponseJSONObject the reservation response json object
     */
    public ReservationResponse(@NonNull JSONObject reservationResponseJSONObject) {
        // isNull is true for a missing key and for JSON null, so both give null here instead of
        // the empty string optString would return.
        this.requestStatus = reservationResponseJSONObject.isNull("status") ? null : reservationResponseJSONObject
                .optString("status");
        // Null when "errors" is absent or is not an array.
        this.errors = reservationResponseJSONObject.optJSONArray("errors");
        this.sessionOid = reservationResponseJSONObject.isNull("activity_oid") ? null : reservationResponseJSONObject
                .optString("activity_oid");
        this.scheduleItemOid = reservationResponseJSONObject.isNull("scheduled_activity_oid") ?
                null : reservationResponseJSONObject.optString("scheduled_activity_oid");

        // scheduleActivity stays null unless "scheduled_activity" is a JSON object. The cast
        // relies on the deserializer returning a ScheduleItem for ScheduleItem.class.
        JSONObject schedItem = reservationResponseJSONObject.optJSONObject("scheduled_activity");
        if (schedItem != null) {
            this.scheduleActivity = (ScheduleItem) AggregateDeserializer
                    .fromPropertyJSON(ScheduleItem.class, "schedule_item", schedItem);
        }
        // Polling info is only built when "status_data" is an object, so getPollInfo returns null
        // otherwise. A status_data whose "expires_at" does not parse makes this constructor throw.
        if (reservationResponseJSONObject.optJSONObject("status_data") != null) {
            this.pollInfo = new ReservationStatusPollingInfo(reservationResponseJSONObject.optJSONObject(
                    "status_data"));
        }
        this.requestAction = reservationResponseJSONObject.isNull("operation") ? null : reservationResponseJSONObject
                .optString("operation");
    }

    /**
     * Gets request status.
     *
     * @return the request status
     */
    public String getRequestStatus() {
        return requestStatus;
    }

    /**
     * Gets errors.
     *
     * @return the errors
     */
    public JSONArray getErrors() {
        return errors;
    }

    /**
     * Gets session oid.
     *
     * @return the session oid
     */
    public String getSessionOid() {
        return sessionOid;
    }

    /**
     * Gets schedule item oid.
     *
     * @return the schedule item oid
     */
    public String getScheduleItemOid() {
        return scheduleItemOid;
    }

    /**
     * Gets schedule activity.
     *
     * @return the schedule activity
     */
    public ScheduleItem getScheduleActivity() {
        return scheduleActivity;
    }

    /**
     * Gets session polling info if it is asynchronous.
     *
     * @return the poll info
     */
    public ReservationStatusPollingInfo getPollInfo() {
        return pollInfo;
    }

    /**
     * Static constructor which is meant to mimic a failed response from backend.
     *
     * @param requestAction The action.
     * @param requestStatus The status.
     * @param sessionOid    The activityOid.
     * @param scheduleOid   scheduleActivityOid.
     * @param errorCode     Error Code.
     * @return The {@link ReservationResponse}, or null if the JSON could not be built.
     */
    public static ReservationResponse buildErrorReservationResponse(String requestAction, @NonNull String requestStatus,
                                                                    String sessionOid, String scheduleOid,
                                                                    @NonNull String errorCode) {
        // Builds JSON in the server's response shape so the regular constructor parses it the same
        // way as a real response.
        JSONObject tempMockedJson = new JSONObject();
        try {
            // put with a null value removes the key, so a null requestAction reads back as a null
            // operation.
            tempMockedJson.put("operation", requestAction);
            tempMockedJson.put("status", requestStatus);
            JSONObject ccError = new JSONObject();

            // The errors array always holds exactly one object, carrying only the given code.
            ccError.put("code", errorCode);
            JSONArray errors = new JSONArray();
            errors.put(ccError);

            tempMockedJson.put("errors", errors);
            // putOpt skips null oids, and the constructor then reads those fields as null.
            tempMockedJson.putOpt("activity_oid", sessionOid);
            tempMockedJson.putOpt("scheduled_activity_oid", scheduleOid);
        } catch (JSONException ex) {
            tempMockedJson = null;
        }

        // Returns null only when one of the puts above threw.
        return tempMockedJson != null ? new ReservationResponse(tempMockedJson) : null;
    }
}

package com.pelnenix.bearing.client.eventguide.schedule.service.model;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SessionReservationRequestContextWrapper wraps up the operation key/values for session and schedule items reservations.
 */
public class SessionReservationRequestContextWrapper {

    private static final String TAG = "SessionReservationRequestContextWrapper";

    /**
     * All state lives in this JSON object. Setters write into it, and wrapping the object from
     * getJsonObject again yields the same values and counters.
     */
    private final JSONObject jsonObject;

    public SessionReservationRequestContextWrapper(String tempId, String sessionOid, String scheduleItemOid,
                                                   String eventOid, String reservationAction,
                                                   String sessionCapacityType) {
        jsonObject = new JSONObject();
        // put with a null value removes the key, so null arguments read back as "" from the
        // getters. If a put throws, the remaining keys are skipped but construction still
        // completes.
        try {
            // tempId is stored under "metrics", which no getter in this class reads.
            jsonObject.put("metrics", tempId);
            jsonObject.put("eventOid", eventOid);
            jsonObject.put("sessionOid", sessionOid);
            jsonObject.put("scheduleItemOid", scheduleItemOid);
            jsonObject.put("operation", reservationAction);
            jsonObject.put("sessionCapacityType", sessionCapacityType);
        } catch (JSONException e) {
            // Could not initialize JSON Object
            CCLogger.error(TAG, "constructor", "Error initializing session reservation request context", e);
        }
    }

    /**
     * Instantiates a new Session reservation request context wrapper.
     *
     * @param obj the obj
     */
    public SessionReservationRequestContextWrapper(JSONObject obj) {
        // The given object is kept, not copied, so setters change the caller's JSON too. Null
        // becomes an empty object, so getters return "" and 0 instead of throwing.
        jsonObject = obj == null ? new JSONObject() : obj;
    }

    /**
     * Gets schedule item oid.
     *
     * @return the schedule item oid
     */
    public String getScheduleItemOid() {
        // optString returns "" rather than null when the key is absent.
        return jsonObject.optString("scheduleItemOid");
    }

    /**
     * Gets session oid.
     *
     * @return the session oid
     */
    public String getSessionOid() {
        return jsonObject.optString("sessionOid");
    }

    /**
     * Gets event oid.
     *
     * @return the event oid
     */
    public String getEventOid() {
        return jsonObject.optString("eventOid");
    }

    /**
     * Gets action.
     *
     * @return the action
     */
    public String getReservationOperation() {
        return jsonObject.optString("operation");
    }

    /**
     * Gets session capacity type.
     *
     * @return the session capacity type
     */
    public String getSessionCapacityType() {
        return jsonObject.optString("sessionCapacityType");
    }

    /**
     * Gets nth polling.
     *
     * @return the nth polling
     */
    public int getNthPolling() {
        // 0 until setNthPolling has been called.
        return jsonObject.optInt("nthPolling", 0);
    }

    /**
     * Sets nth polling.
     *
     * @param nthPolling the nth polling
     */
    public void setNthPolling(int nthPolling) {
        try {
            // A failed write is ignored and leaves the previous count in place.
            jsonObject.putOpt("nthPolling", nthPolling);
        } catch (JSONException e) {
            // do nothing
        }
    }

    /**
     * Gets nth external dependency retry.
     *
     * @return the nth external dependency retry, 0 if not set
     */
    public int getNthExternalDependencyRetry() {
        return jsonObject.optInt("nthExDependencyErrorRetrying", 0);
    }

    /**
     * Sets nth external dependency retry.
     *
     * @param nthExternalDependencyRetried The nth external dependency retry attempt made
     */
    public void setNthExternalDependencyRetry(int nthExternalDependencyRetried) {
        try {
            jsonObject.putOpt("nthExDependencyErrorRetrying", nthExternalDependencyRetried);
        } catch (JSONException e) {
            // do nothing
        }
    }

    /**
     * Gets nth error retry.
     *
     * @return The nth error retry, 0 if not set
     */
    public int getNthErrorRetry() {
        return jsonObject.optInt("nthErrorRetrying", 0);
    }

    /**
     * Sets nth error retry.
     *
     * @param nthErrorRetry the nth error retry
     */
    public void setNthErrorRetry(int nthErrorRetry) {
        try {
            jsonObject.putOpt("nthErrorRetrying", nthErrorRetry);
        } catch (JSONException e) {
            // do nothing
        }
    }

    /**
     * Reset dependency error retries.
     */
    public void resetDependencyErrorRetries() {
        try {
            // Clears both error retry counters but leaves nthPolling unchanged.
            jsonObject.putOpt("nthErrorRetrying", 0);
            jsonObject.putOpt("nthExDependencyErrorRetrying", 0);
        } catch (JSONException e) {
            // do nothing
        }
    }

    /**
     * Gets json object.
     *
     * @return the json object
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }
}

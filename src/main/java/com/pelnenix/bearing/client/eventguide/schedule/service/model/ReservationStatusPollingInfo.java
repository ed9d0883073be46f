/*
 * Parses the server's polling data for an asynchronous reservation: a status URL, a list of poll
 * schedule values and an expiry time converted to epoch milliseconds. All three are read once in
 * the constructor and are only exposed through getters.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service.model;

import org.joda.time.Instant;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ReservationStatusPollingInfo is meant to wrap up information that the server returns regarding the polling status.
 */
public class ReservationStatusPollingInfo {
    private String statusUrl;
    private long[] statusPollSchedule;
    private long expiresAt;

    public ReservationStatusPollingInfo(JSONObject pollingStatusDataJson) {
        this.statusUrl = pollingStatusDataJson.optString("status_url");

        JSONArray pollSchedule = pollingStatusDataJson.optJSONArray("status_poll_schedule");
        // A missing or empty array leaves statusPollSchedule null rather than an empty array, so
        // callers must check for null.
        if (pollSchedule != null && pollSchedule.length() > 0) {
            int len = pollSchedule.length();
            this.statusPollSchedule = new long[len];
            for (int i = 0; i < len; i++) {
                statusPollSchedule[i] = pollSchedule.optLong(i);
            }
        }

        // A missing or malformed "expires_at" makes Instant.parse throw, which fails the whole
        // constructor.
        expiresAt = Instant.parse(pollingStatusDataJson.optString("expires_at")).getMillis();
    }

    public String getStatusUrl() {
        return statusUrl;
    }

    public long[] getStatusPollSchedule() {
        return statusPollSchedule;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}

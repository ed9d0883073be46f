package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.pelnenix.util.analytics.TrackedParameterValue;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lightweight representation of an Event, backed by a JSON object.
 */
@Instrumented
public class LightWeightEvent implements Parcelable {

    //Tag for logging.
    public static final String TAG = Event.class.getSimpleName();

    //Store event information.
    JSONObject eventJson;

    //Parcelable CREATOR
    public static final Parcelable.Creator<LightWeightEvent> CREATOR = new Parcelable.Creator<LightWeightEvent>() {

        @Override
        public com.pelnenix.bearing.client.model.LightWeightEvent createFromParcel(Parcel source) {
            return new LightWeightEvent(source);
        }

        @Override
        public com.pelnenix.bearing.client.model.LightWeightEvent[] newArray(int size) {
            return new com.pelnenix.bearing.client.model.LightWeightEvent[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as the JSON text, which the Parcel constructor parses back.
        dest.writeString( (!(this.eventJson instanceof JSONObject)) ? this.eventJson.toString() : JSONObjectInstrumentation.toString((JSONObject) this.eventJson));

    }

    /**
     * Used to create a parcelable object using an intent.
     * @param in the parcel
     */
    private LightWeightEvent(Parcel in) {
        // Unparseable text yields an empty JSON object, so every getter returns its default
        // instead of failing.
        String attrString = in.readString();
        try {
            this.eventJson = new JSONObject(attrString);
        } catch (JSONException e) {
            this.eventJson = new JSONObject();
        }
    }

    private LightWeightEvent(){}

    /**
     * Used to create a light weight event from its own JSON.
     * @param obj the JSON object with light weight even information.
     * @return a light weight event object or NULL if the input JSON is null or JSON null.
     */
    public static LightWeightEvent fromJSON(JSONObject obj) {
        if (obj == null || JSONObject.NULL.equals(obj)) return null;

        LightWeightEvent lweObj = new LightWeightEvent();
        lweObj.setLightWeightEventJson(obj);

        return lweObj;
    }

    /**
     * Take a full-fledged event object and create a lightweight one out of it.
     * @param event the full-fledged object.
     * @return a newly created lightweight event object.
     */
    public static LightWeightEvent fromEvent(@NonNull Event event) {
        // Only these fields are copied. directory_info_url is not set, so getDirectoryInfoUrl
        // returns "" for converted events. Putting a null value leaves the key absent, so its
        // getter returns the default. A JSONException keeps the fields already put.
        JSONObject convertingEventJson = new JSONObject();
        try {
            convertingEventJson.put("oid", event.getOid());
            // Dates are copied as raw strings and parsed only when read, as yyyy-MM-dd.
            convertingEventJson.put("start_date", event.getAsString("start_date"));
            convertingEventJson.put("end_date", event.getAsString("end_date"));
            convertingEventJson.put("time_zone", event.getTimeZone());
            convertingEventJson.put("name", event.getName());
            convertingEventJson.put("description", event.getEventDescription());
            convertingEventJson.put("locality", event.getLocality());
            convertingEventJson.put("preview", event.isPreview());
            convertingEventJson.put("type", generateEventTypeFromEvent(event));
            convertingEventJson.put("icon_url", event.getEventThumbUrl());
            convertingEventJson.put("login_required", event.isLoginRequired());
        } catch (JSONException e) {}

        return LightWeightEvent.fromJSON(convertingEventJson);
    }

    /**
     * The event type is a value saved in the JSON as a simple string.
     * @param event the Event object to be used for the light weight event.
     * @return either public, hidden or locked.
     */
    private static String generateEventTypeFromEvent(@NonNull Event event) {
        // Hidden wins over private: an event that is both hidden and private gives "hidden".
        boolean isPrivate = event.getIsPrivate();

        if (event.getIsHidden()) {
            return "hidden";
        }

        if (isPrivate) {
            return "locked";
        }

        return "public";
    }

    /**
     * Set the internal JSON representation of a lightweight event.
     * @param eventJson the JSON object representing the lightweight event.
     */
    public void setLightWeightEventJson(@NonNull JSONObject eventJson) {
        this.eventJson = eventJson;
    }

    /**
     * Get the associated event oid.
     * @return the event's local database ID
     */
    public String getOid() {
        // Returns "" when the key is absent.
        return eventJson.optString("oid");
    }

    /**
     * Get the start date of this event object.
     * @return the start date.
     */
    public Calendar getStartDate() {
        // A missing or malformed start_date gives the current time, not an error.
        return getCalendarFromString(eventJson.optString("start_date"));
    }

    /**
     * Get the start date as a string.
     * @return the start date string.
     */
    public String getStartDateAsString() {
        return eventJson.optString("start_date");
    }

    /**
     * Get the end date of this event.
     * @return the end date.
     */
    public Calendar getEndDate() {
        return getCalendarFromString(eventJson.optString("end_date"));
    }

    /**
     * Get the end date as a string.
     * @return the end date string.
     */
    public String getEndDateAsString() {
        return eventJson.optString("end_date");
    }

    /**
     * The name of the event.
     * @return an event name, default return is "" (no exception thrown here.)
     */
    public String getName() {
        return eventJson.optString("name");
    }

    /**
     * The name of the affected locality.
     * @return a locality string, default return is "" (no exception thrown here.)
     */
    public String getLocality() {
        return eventJson.optString("locality");
    }

    /**
     * The type of the event.
     * @return an event type string, default return is "" (no exception thrown here.)
     */
    public String getType() {
        return eventJson.optString("type");
    }

    /**
     * Storage representation for the preview field.
     * @return true if the event is a preview event, false otherwise
     */
    public boolean getIsPreview() {
        return eventJson.optBoolean("preview");
    }

    /**
     * Storage representation for the icon URL.
     * @return an icon URL string, default return is "" (no exception thrown here.)
     */
    public String getIconUrl() {
        return eventJson.optString("icon_url");
    }

    /**
     * Storage representation for the directory info URL
     * @return a directory info URL string, default return is "" (no exception thrown here.)
     */
    public String getDirectoryInfoUrl() {
        return eventJson.optString("directory_info_url");
    }

    /**
     * Storage representation for the log-in required field.
     * @return true if login is required, false is it's not
     */
    public boolean isLoginRequired() {
        return eventJson.optBoolean("login_required");
    }

    /**
     * Getting this value is a matter of mapping strings.
     * @return event privacy level for metrics.
     */
    public TrackedParameterValue getPrivacyLevelForMetric() {
        TrackedParameterValue deducedPrivacyLevel;
        // Any other value, including "", counts as public.
        switch (this.getType()) {
            case "public":
                deducedPrivacyLevel = TrackedParameterValue.EVENT_PRIVACY_LEVEL_PUBLIC;
                break;
            case "locked":
                deducedPrivacyLevel = TrackedParameterValue.EVENT_PRIVACY_LEVEL_LOCKED;
                break;
            case "hidden":
                deducedPrivacyLevel = TrackedParameterValue.EVENT_PRIVACY_LEVEL_HIDDEN;
                break;
            default:
                deducedPrivacyLevel = TrackedParameterValue.EVENT_PRIVACY_LEVEL_PUBLIC;
        }

        return deducedPrivacyLevel;
    }

    /**
     * Convert a standard date string into a calendar object - this method is designed to be
     * called only by the methods returning calendar objects.
     * @param dateString the simple date string in "yyyy-MM-dd" format.
     * @return a calendar object using this same date.
     */
    private Calendar getCalendarFromString(@NonNull String dateString) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. The date is
        // read in the device's default time zone, so the same string gives different instants in
        // different zones. Text after the date is ignored, so a value with a trailing time parses
        // to midnight of that day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        TimeZone timezone = TimeZone.getDefault();
        dateFormat.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance(timezone);
        try {
            // On ParseException, cal keeps the current time set by Calendar.getInstance.
            cal.setTime(dateFormat.parse(dateString));
        } catch (ParseException e) {
            // Malformed dates are possible
        }

        return cal;
    }

    /**
     * Determine whether an event falls before or after another event in time, ordered by start
     * date and then by end date.
     * @param arg the second event object used for the comparison, which typically looks like:
     *            "Is (this).compareTimeOrderOfLightWeightEvent(arg) ?"
     * @return -1 if "this" precedes arg, 0 if both start and end dates are equal, and 1 if "this"
     *         succeeds arg.
     */
    public int compareTimeOrderOfLightWeightEvent(@NonNull LightWeightEvent arg) {
        // Orders by start, then by end. For example, with equal starts, the event that ends
        // earlier gives -1, and a later start gives 1. Each getter call parses again, so a
        // malformed date reads as the moment of that call. Two such events rarely compare as 0.
        int comparisonResult;
        if (this.getStartDate().before(arg.getStartDate())) {
            comparisonResult = -1;
        } else if (this.getStartDate().equals(arg.getStartDate())
                && this.getEndDate().before(arg.getEndDate())) {
            comparisonResult = -1;
        } else if (this.getStartDate().equals(arg.getStartDate())
                && this.getEndDate().equals(arg.getEndDate())) {
            comparisonResult = 0;
        } else {
            comparisonResult = 1;
        }

        return comparisonResult;
    }
}

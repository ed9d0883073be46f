/*
 * Represents a notification row read from v_notifications: the source entity, contact details, a
 * reminder activity and the message. Values are held through SyncObject's key-value accessors, and
 * parcelling goes through SyncObject's Parcel constructor. Identity comes from text: toString
 * formats four columns, hashCode hashes that text, and equals compares those hashes. The
 * elapsed-time getters measure from the inherited creation date.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "v_notifications")
public class EventNotification extends SyncObject implements Parcelable{
    /**
     * Android's Parcelable factory; each instance is rebuilt through the Parcel constructor, which
     * hands all reading to SyncObject.
     */
    public static final Creator<EventNotification> CREATOR = new Creator<EventNotification>() {
        @Override
        public EventNotification createFromParcel(Parcel in) {
            return new EventNotification(in);
        }

        @Override
        public EventNotification[] newArray(int size) {
            return new EventNotification[size];
        }
    };

    public EventNotification() {
        super();
    }

    public EventNotification(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // The start datetime and received_at are declared as Date and the rest as String, appended
        // after the inherited columns.
        LinkedHashMap<String, Class<?>> propNames = super.propertyNamesAndTypes();
        propNames.put("entity_table_name", String.class);
        propNames.put("entity_record_oid", String.class);
        propNames.put("contact_display_name", String.class);
        propNames.put("contact_organization_name", String.class);
        propNames.put("reminder_activity_name", String.class);
        propNames.put("reminder_activity_oid", String.class);
        propNames.put("reminder_activity_start_datetime", Date.class);
        propNames.put("notification_message", String.class);
        propNames.put("notification_url", String.class);
        propNames.put("received_at", Date.class);
        propNames.put("notification_state", String.class);
        return propNames;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(final String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }

    public void setEntityTableName(final String newValue) {
        put("entity_table_name", newValue);
    }

    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }

    public void setEntityRecordOid(final String newValue) {
        put("entity_record_oid", newValue);
    }

    public String getFirstName() {
        return getAsString( "contact_first_name" );
    }

    public void setFirstName(String firstName) {
        put("contact_first_name", firstName);
    }

    public String getLastName() {
        return getAsString( "contact_last_name" );
    }

    public void setLastName(String lastName) {
        put("contact_last_name", lastName);
    }

    public String getDisplayName() {
        // Combines first name, last name and the stored display name through FullName, and the
        // returned text is whatever FullName.toString produces.
        FullName fullName = new FullName(getFirstName(), getLastName(), getAsString("contact_display_name"));
        return fullName.toString();
    }

    public void setDisplayName(String displayName) {
        put("contact_display_name", displayName);
    }

    public String getOrganizationName() {
        return getAsString("contact_organization_name");
    }

    public void setOrganizationName(String organizationName) {
        put("contact_organization_name", organizationName);
    }

    public String getEmail() {
        return getAsString("contact_email");
    }

    public void setEmail(String email) {
        put("contact_email", email);
    }

    public String getJobTitle() {
        return getAsString("contact_job_title");
    }

    public void setJobTitle(String jobTitle) {
        put("contact_job_title", jobTitle);
    }

    public String getAvatarUrl() {
        return getAsString( "contact_avatar_url" );
    }

    public void setAvatarURL(String avatarURL) {
        put("contact_avatar_url", avatarURL);
    }

    public ILoadable getIcon() {
        // Wraps the contact avatar URL in a new ListLoadable on every call, so callers never share
        // a loader instance.
        String avatarURL = getAvatarUrl();
        return new ListLoadable(avatarURL);
    }

    public String getActivityName() {
        return getAsString("reminder_activity_name");
    }

    public void setActivityName(String activityName) {
        put("reminder_activity_name", activityName);
    }

    public String getActivityStartDateTime() {
        // Returns the value as text through getAsString even though the column is declared as
        // Date.
        return getAsString("reminder_activity_start_datetime");
    }

    public void setActivityStartDateTime(Date activityStartDateTime) {
        put("reminder_activity_start_datetime", activityStartDateTime, null);
    }

    public String getEventMessage() {
        return getAsString("notification_message");
    }

    public void setEventMessage(String eventMessage) {
        put("notification_message", eventMessage);
    }

    public long getElapsedTimeInSecondsSinceCreation() {
        // All three elapsed-time getters measure from getCreatedAt, the inherited creation time,
        // not from received_at.
        return DateUtility.getElapsedTimeInSecondsSinceCreation(getCreatedAt());
    }

    public long getElapsedTimeInMinutesSinceCreation() {
        return DateUtility.getElapsedTimeInMinutesSinceCreation(getCreatedAt());
    }

    public long getElapsedTimeInHoursSinceCreation() {
        return DateUtility.getElapsedTimeInHoursSinceCreation(getCreatedAt());
    }

    public String getNotificationUrl() {
        return getAsString("notification_url");
    }

    public void setNotificationUrl(String notificationUrl) {
        put("notification_url", notificationUrl);
    }

    public String getSessionOid() {
        // The session oid is stored in the reminder_activity_oid column.
        return getAsString("reminder_activity_oid");
    }

    public void setSessionOid(String sessionOid) {
        put("reminder_activity_oid", sessionOid);
    }

    public String getReceivedAt() {
        return getAsString("received_at");
    }

    public void setReceivedAt(Date receivedAt) {
        // Written through putUTC, unlike the three-argument put used for the activity start time.
        putUTC("received_at", receivedAt);
    }

    public String getNotificationState() {
        return getAsString("notification_state");
    }

    public void setNotificationState(String notificationState) {
        put("notification_state", notificationState);
    }

    @Override
    public String toString() {
        // Only these four columns make up the text, and hashCode and equals rely on it, so
        // changing this list changes which notifications count as equal.
        return getFormattedValues( "oid", "entity_table_name", "entity_record_oid", "contact_display_name");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof EventNotification) {
            EventNotification other = (EventNotification) obj;
            // Two notifications are equal when the hashes of their toString text match, that is
            // when oid, entity table, record oid and display name format the same way.
            return (hashCode() == other.hashCode());
        }
        // Objects of any other type fall back to the superclass comparison.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int describeContents() {
        // Returning 0 states that the parcel carries no file descriptors.
        return 0;
    }

}

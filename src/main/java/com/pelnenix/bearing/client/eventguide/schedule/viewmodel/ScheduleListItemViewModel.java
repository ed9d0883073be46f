/*
 * Holds one schedule row's data: buildScheduleListItemViewModel fills it from the cursor's current
 * row, and the list view holder reads it. Columns are looked up by name, so a missing column gives
 * null, false or 0 rather than an error. A row counts as scheduled when it has a schedule item
 * oid, but a pending registration overrides that. Either pending status marks the row as busy and
 * its reservation as pending. getCapacityStatus passes the row's fields and the caller's context
 * to Session to get the capacity status.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.util.CCLogger;

public class ScheduleListItemViewModel {

    private static final String TAG = ScheduleListItemViewModel.class.getSimpleName();

    public String oid;
    public String name;
    public String location;
    public String track;
    public String trackColor;
    public String description;
    public String startDateTime;
    public String endDateTime;
    public String assetUrl;
    public String iconName;
    public String scheduleItemOid;
    public String activityOid;
    public String registrationStatus;
    public String myInvitationState;
    public boolean isEditable;
    public boolean isOrganizer;
    public int numOfInviteesSent;
    public int numOfNoneDeclinedSent;
    public String sessionState;
    public String capacityType;

    public String sessionExternalSource;
    public String appointmentType;

    /**
     * These flags default to false and are set only by the builder from the schedule item oid and
     * registration status.
     */
    public boolean isProcessingUserAction = false;
    public boolean isReservationPending = false;
    public boolean isScheduled = false;

    public static ScheduleListItemViewModel buildScheduleListItemViewModel(Cursor cursor) {
        ScheduleListItemViewModel scheduleListItemViewModel = new ScheduleListItemViewModel();
        scheduleListItemViewModel.oid = getCursorStringValue(cursor, "oid");
        scheduleListItemViewModel.name = getCursorStringValue(cursor, "name");
        scheduleListItemViewModel.location = getCursorStringValue(cursor, "location_name");
        scheduleListItemViewModel.track = getCursorStringValue(cursor, "track_name");
        scheduleListItemViewModel.trackColor = getCursorStringValue(cursor, "track_color");
        scheduleListItemViewModel.description = getCursorStringValue(cursor, "description");
        scheduleListItemViewModel.startDateTime = getCursorStringValue(cursor, "start_datetime");
        scheduleListItemViewModel.endDateTime = getCursorStringValue(cursor, "end_datetime");
        scheduleListItemViewModel.assetUrl = getCursorStringValue(cursor, "asset_url");
        scheduleListItemViewModel.iconName = getCursorStringValue(cursor, "icon_name");
        scheduleListItemViewModel.scheduleItemOid = getCursorStringValue(cursor, "schedule_item_oid");
        scheduleListItemViewModel.registrationStatus = getCursorStringValue(cursor, "registration_status");
        scheduleListItemViewModel.activityOid = getCursorStringValue(cursor, "activity_oid");
        scheduleListItemViewModel.myInvitationState = getCursorStringValue(cursor, "my_invitation_state");
        scheduleListItemViewModel.isEditable =
                getCursorBooleanValue(cursor, "is_editable");
        scheduleListItemViewModel.isOrganizer =
                getCursorBooleanValue(cursor, "my_invitation_is_organizer");
        scheduleListItemViewModel.numOfInviteesSent =
                getCursorIntegerValue(cursor, "sent_invitees_count");
        scheduleListItemViewModel.numOfNoneDeclinedSent =
                getCursorIntegerValue(cursor, "non_declined_sent_invitees_count");
        // Set from the schedule item oid before the registration check below, which may reset it
        // to false.
        scheduleListItemViewModel.isScheduled =
                !TextUtils.isEmpty(scheduleListItemViewModel.scheduleItemOid);
        scheduleListItemViewModel.sessionState = getCursorStringValue(cursor, "session_state");
        scheduleListItemViewModel.capacityType = getCursorStringValue(cursor, "capacity_type");
        scheduleListItemViewModel.sessionExternalSource =
                getCursorStringValue(cursor, "session_external_source");
        scheduleListItemViewModel.appointmentType = getCursorStringValue(cursor, "appointment_type");

        // With "pending_registration" the row is marked busy and pending and unscheduled even when
        // it has a schedule item oid. With "pending_unregistration" it is marked busy and pending
        // but keeps the scheduled value derived from the oid.
        if (scheduleListItemViewModel.registrationStatus != null &&
                (scheduleListItemViewModel.registrationStatus.equals(
                        ScheduleItem.RegistrationStatus.pending_registration.name()) ||
                        scheduleListItemViewModel.registrationStatus.equals(
                                ScheduleItem.RegistrationStatus.pending_unregistration.name()))) {
            scheduleListItemViewModel.isProcessingUserAction = true;
            scheduleListItemViewModel.isReservationPending = true;

            if (scheduleListItemViewModel.registrationStatus.equals(
                    ScheduleItem.RegistrationStatus.pending_registration.name())) {
                scheduleListItemViewModel.isScheduled = false;
            }
        }

        return scheduleListItemViewModel;
    }

    public int getCapacityStatus(boolean isOnsiteDuringEvent, @NonNull User loggedInUser) {
        return Session.getCapacityStatus(
                isScheduled,
                capacityType,
                sessionState,
                isReservationPending,
                isOnsiteDuringEvent,
                sessionExternalSource,
                loggedInUser);
    }

    @Nullable
    private static String getCursorStringValue(Cursor cursor, @NonNull String columnName) {
        // getColumnIndex returns -1 for an absent column, which gives null here.
        int columnIndex = cursor.getColumnIndex(columnName);
        return columnIndex >= 0 ? cursor.getString(columnIndex) : null;
    }

    private static boolean getCursorBooleanValue(Cursor cursor, @NonNull String columnName) {
        String stringValue = getCursorStringValue(cursor, columnName);
        // A missing column or null value gives false; any other string is converted by
        // DatabaseQueryHelper.
        return stringValue != null && DatabaseQueryHelper.convertStringToBoolean(stringValue);
    }

    /**
     * A null or empty value gives 0. An unparsable value such as "3.5" logs a warning and also
     * gives 0.
     */
    private static int getCursorIntegerValue(Cursor cursor, @NonNull String columnName) {
        String stringValue = getCursorStringValue(cursor, columnName);
        int intValue = 0;
        if (!TextUtils.isEmpty(stringValue)) {
            try {
                intValue = Integer.parseInt(stringValue);
            } catch (NumberFormatException e) {
                CCLogger.warn(TAG, "parseStringToInt", e.getMessage());
            }
        }
        return intValue;
    }
}

package com.pelnenix.bearing.client.eventguide.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;

import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * An appointment (a schedule item with invitees) as the appointment detail and the invitations list
 * show it: built by {@code AppointmentDataModel} from a {@code ScheduleItem}, the user's own
 * {@code ScheduleItemInvitee} row (the appointment state) and the invitees split into requesters
 * (organizers) and attendees. Parcelable: kept in the detail's saved state and broadcast as the extra
 * {@code com.pelnenix.notifications.data.appointment}.
 */
public class Appointment implements Parcelable {

    /** Status hints for a schedule list cell, see {@link #getAppointmentStatusHint}. */
    public static final int STATUS_HINT_NONE = 0;
    public static final int STATUS_HINT_HOST = 1;
    public static final int STATUS_HINT_ALL_INVITEES_DECLINED = 2;
    public static final int STATUS_HINT_INVITATION_PENDING = 3;
    public static final int STATUS_HINT_INVITATION_ACCEPTED = 4;

    /** The logged in user's answer to the invitation (null when the user isn't an invitee). */
    public final ObservableField<ScheduleItemInvitee.State> appointmentState = new ObservableField<>();

    private final String oid;
    private final String name;
    private final String location;
    private final String description;
    private final String appointmentType;
    private final Date appointmentStartDateTime;
    private final Date appointmentEndDateTime;
    private final boolean editable;
    private final boolean mandatory;
    private final List<AppointmentAttendee> requesters;
    private final List<AppointmentAttendee> attendees;

    private Appointment(Builder builder) {
        oid = builder.oid;
        name = builder.name;
        location = builder.location;
        description = builder.description;
        appointmentType = builder.appointmentType;
        appointmentStartDateTime = builder.appointmentStartDateTime;
        appointmentEndDateTime = builder.appointmentEndDateTime;
        editable = builder.editable;
        mandatory = builder.mandatory;
        requesters = builder.requesters;
        attendees = builder.attendees;
        appointmentState.set(builder.appointmentState);
    }

    protected Appointment(Parcel in) {
        oid = in.readString();
        name = in.readString();
        location = in.readString();
        description = in.readString();
        appointmentType = in.readString();
        appointmentStartDateTime = readDate(in);
        appointmentEndDateTime = readDate(in);
        editable = in.readByte() != 0;
        mandatory = in.readByte() != 0;
        requesters = in.createTypedArrayList(AppointmentAttendee.CREATOR);
        attendees = in.createTypedArrayList(AppointmentAttendee.CREATOR);
        String state = in.readString();
        appointmentState.set(state == null ? null : ScheduleItemInvitee.State.valueOf(state));
    }

    /**
     * The status hint of an appointment's schedule list cell.
     *
     * @param numOfNoneDeclinedSent number of invitees the invitations were sent to who haven't declined
     * @param isAppointmentHost     whether the user organizes it and sent invitations
     * @param isEditable            whether the user can edit it (its own custom item)
     * @param myInvitationState     the user's answer to the invitation
     * @return {@link #STATUS_HINT_HOST}, {@link #STATUS_HINT_ALL_INVITEES_DECLINED},
     * {@link #STATUS_HINT_INVITATION_PENDING}, {@link #STATUS_HINT_INVITATION_ACCEPTED} or {@link #STATUS_HINT_NONE}
     */
    public static int getAppointmentStatusHint(int numOfNoneDeclinedSent,
                                               boolean isAppointmentHost,
                                               boolean isEditable,
                                               @Nullable ScheduleItemInvitee.State myInvitationState) {
        if (isAppointmentHost) {
            return numOfNoneDeclinedSent > 0 ? STATUS_HINT_HOST : STATUS_HINT_ALL_INVITEES_DECLINED;
        }
        if (isEditable) {
            return STATUS_HINT_NONE;
        }
        if (myInvitationState == ScheduleItemInvitee.State.PENDING) {
            return STATUS_HINT_INVITATION_PENDING;
        }
        if (myInvitationState == ScheduleItemInvitee.State.ACCEPTED) {
            return STATUS_HINT_INVITATION_ACCEPTED;
        }
        return STATUS_HINT_NONE;
    }

    /** @return the schedule item's oid */
    public String getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    /** @return the schedule item's appointment type, e.g. "native" or "external" */
    public String getAppointmentType() {
        return appointmentType;
    }

    public Date getAppointmentStartDateTime() {
        return appointmentStartDateTime;
    }

    public Date getAppointmentEndDateTime() {
        return appointmentEndDateTime;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /** @return the organizers of the appointment, never null */
    @NonNull
    public List<AppointmentAttendee> getRequesters() {
        return requesters;
    }

    /** @return the invitees of the appointment, never null */
    @NonNull
    public List<AppointmentAttendee> getAttendees() {
        return attendees;
    }

    /** @return whether the logged in user is one of the organizers */
    public boolean isSelfRequester() {
        for (AppointmentAttendee requester : requesters) {
            if (requester.isSelf()) {
                return true;
            }
        }
        return false;
    }

    /** @return the logged in user among the invitees (else among the organizers), or null */
    @Nullable
    public AppointmentAttendee getSelf() {
        for (AppointmentAttendee attendee : attendees) {
            if (attendee.isSelf()) {
                return attendee;
            }
        }
        for (AppointmentAttendee requester : requesters) {
            if (requester.isSelf()) {
                return requester;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oid);
        dest.writeString(name);
        dest.writeString(location);
        dest.writeString(description);
        dest.writeString(appointmentType);
        writeDate(dest, appointmentStartDateTime);
        writeDate(dest, appointmentEndDateTime);
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeByte((byte) (mandatory ? 1 : 0));
        dest.writeTypedList(requesters);
        dest.writeTypedList(attendees);
        ScheduleItemInvitee.State state = appointmentState.get();
        dest.writeString(state == null ? null : state.name());
    }

    private static void writeDate(Parcel dest, @Nullable Date date) {
        dest.writeByte((byte) (date == null ? 0 : 1));
        if (date != null) {
            dest.writeLong(date.getTime());
        }
    }

    @Nullable
    private static Date readDate(Parcel in) {
        return in.readByte() != 0 ? new Date(in.readLong()) : null;
    }

    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    public static class Builder {
        private final String oid;
        private String name;
        private String location;
        private String description;
        private String appointmentType;
        private Date appointmentStartDateTime;
        private Date appointmentEndDateTime;
        private boolean editable;
        private boolean mandatory;
        private ScheduleItemInvitee.State appointmentState;
        private List<AppointmentAttendee> requesters = Collections.emptyList();
        private List<AppointmentAttendee> attendees = Collections.emptyList();

        /** @param oid the schedule item's oid */
        public Builder(String oid) {
            this.oid = oid;
        }

        public Builder name(@Nullable String name) {
            this.name = name;
            return this;
        }

        public Builder location(@Nullable String location) {
            this.location = location;
            return this;
        }

        /** @param description the schedule item's note */
        public Builder description(@Nullable String description) {
            this.description = description;
            return this;
        }

        public Builder appointmentType(@Nullable String appointmentType) {
            this.appointmentType = appointmentType;
            return this;
        }

        public Builder appointmentStartDateTime(@Nullable Date appointmentStartDateTime) {
            this.appointmentStartDateTime = appointmentStartDateTime;
            return this;
        }

        public Builder appointmentEndDateTime(@Nullable Date appointmentEndDateTime) {
            this.appointmentEndDateTime = appointmentEndDateTime;
            return this;
        }

        public Builder editable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public Builder mandatory(boolean mandatory) {
            this.mandatory = mandatory;
            return this;
        }

        /** @param appointmentState the logged in user's answer to the invitation */
        public Builder appointmentState(@Nullable ScheduleItemInvitee.State appointmentState) {
            this.appointmentState = appointmentState;
            return this;
        }

        /** @param requesters the organizers (is_organizer = 1) */
        public Builder appointmentRequesters(@Nullable List<AppointmentAttendee> requesters) {
            this.requesters = requesters == null ? Collections.<AppointmentAttendee>emptyList() : requesters;
            return this;
        }

        /** @param attendees the invitees (is_organizer = 0) */
        public Builder appointmentAttendees(@Nullable List<AppointmentAttendee> attendees) {
            this.attendees = attendees == null ? Collections.<AppointmentAttendee>emptyList() : attendees;
            return this;
        }

        public Appointment build() {
            return new Appointment(this);
        }
    }
}

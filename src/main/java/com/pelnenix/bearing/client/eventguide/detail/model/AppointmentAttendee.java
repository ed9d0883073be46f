/*
 * Holds one appointment participant for display: name, initials, avatar and profile link, title
 * and company, whether it is the logged in user, and their answer to the invitation. Instances are
 * made through Builder and are immutable except appointmentState, an ObservableField that data
 * binding can watch and that can be set after construction. The class is Parcelable so Appointment
 * can write and rebuild its requester and attendee lists with writeTypedList and CREATOR;
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.pelnenix.bearing.client.eventguide.detail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;

import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

/**
 * A person invited to (or requesting) an appointment, as shown in the appointment detail:
 * built by {@code AppointmentDataModel} from a schedule_item_invitees row joined with its attendee.
 */
public class AppointmentAttendee implements Parcelable {

    /** The attendee's answer to the invitation; empty for requesters of internal appointments. */
    public final ObservableField<ScheduleItemInvitee.State> appointmentState = new ObservableField<>();

    /**
     * Title and company are read only through getTitleAndCompany.
     */
    private final String name;
    private final String initials;
    private final String title;
    private final String company;
    private final String avatarUrl;
    private final String detailUrl;
    private final boolean self;

    /**
     * Copies the builder's values once, so later changes to the Builder don't reach this instance.
     */
    private AppointmentAttendee(Builder builder) {
        name = builder.name;
        initials = builder.initials;
        title = builder.title;
        company = builder.company;
        avatarUrl = builder.avatarUrl;
        detailUrl = builder.detailUrl;
        self = builder.isSelf;
        appointmentState.set(builder.appointmentState);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a state name that isn't a State
     * constant makes valueOf throw.
     */
    protected AppointmentAttendee(Parcel in) {
        name = in.readString();
        initials = in.readString();
        title = in.readString();
        company = in.readString();
        avatarUrl = in.readString();
        detailUrl = in.readString();
        self = in.readByte() != 0;
        String state = in.readString();
        // A null string stands for no answer and maps back to a null state.
        appointmentState.set(state == null ? null : ScheduleItemInvitee.State.valueOf(state));
    }

    public String getName() {
        return name;
    }

    public String getInitials() {
        return initials;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** @return the attendee's nx://detail url, or null when the profile is not visible */
    public String getDetailUrl() {
        return detailUrl;
    }

    /** @return "title, company", either one alone, or an empty string */
    @NonNull
    public String getTitleAndCompany() {
        // E.g. title "Director" and company "Sales" give "Director, Sales"; an empty title gives
        // "Sales"; both empty give "".
        StringBuilder titleAndCompany = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            titleAndCompany.append(title);
        }
        if (!TextUtils.isEmpty(company)) {
            // The comma goes in only when a title was already appended.
            if (titleAndCompany.length() > 0) {
                titleAndCompany.append(", ");
            }
            titleAndCompany.append(company);
        }
        return titleAndCompany.toString();
    }

    /** @return whether this attendee is the logged in user */
    public boolean isSelf() {
        return self;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(initials);
        dest.writeString(title);
        dest.writeString(company);
        dest.writeString(avatarUrl);
        dest.writeString(detailUrl);
        // Stored as a byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (self ? 1 : 0));
        ScheduleItemInvitee.State state = appointmentState.get();
        // The enum is written by name so the Parcel constructor can restore it with valueOf.
        dest.writeString(state == null ? null : state.name());
    }

    /**
     * Used by Appointment's createTypedArrayList to rebuild its requester and attendee lists.
     */
    public static final Creator<AppointmentAttendee> CREATOR = new Creator<AppointmentAttendee>() {
        @Override
        public AppointmentAttendee createFromParcel(Parcel in) {
            return new AppointmentAttendee(in);
        }

        @Override
        public AppointmentAttendee[] newArray(int size) {
            return new AppointmentAttendee[size];
        }
    };

    /**
     * Each setter is optional: unset strings stay null, isSelf false and the state null.
     */
    public static class Builder {
        private String name;
        private String initials;
        private String title;
        private String company;
        private String avatarUrl;
        private String detailUrl;
        private boolean isSelf;
        private ScheduleItemInvitee.State appointmentState;

        public Builder name(@Nullable String name) {
            this.name = name;
            return this;
        }

        public Builder initials(@Nullable String initials) {
            this.initials = initials;
            return this;
        }

        public Builder title(@Nullable String title) {
            this.title = title;
            return this;
        }

        public Builder company(@Nullable String company) {
            this.company = company;
            return this;
        }

        public Builder avatarUrl(@Nullable String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder detailUrl(@Nullable String detailUrl) {
            this.detailUrl = detailUrl;
            return this;
        }

        public Builder isSelf(boolean isSelf) {
            this.isSelf = isSelf;
            return this;
        }

        public Builder appointmentState(@Nullable ScheduleItemInvitee.State appointmentState) {
            this.appointmentState = appointmentState;
            return this;
        }

        public AppointmentAttendee build() {
            return new AppointmentAttendee(this);
        }
    }
}

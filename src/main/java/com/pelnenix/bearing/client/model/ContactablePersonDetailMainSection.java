/*
 * Holds the display data for a contactable person's main detail section: name, initials, job
 * title, company, image URL, a warning string resource, and flags for the note, messaging and
 * meeting icons plus a contact button state. Instances are built through the nested Builder, whose
 * values the private constructor copies, or rebuilt from a Parcel through CREATOR. The note fill,
 * messaging fill and contact button state can still change after construction through setters. The
 * callback is attached separately with setCallback and is never written to the parcel, so an
 * instance recreated from a Parcel has a null callback until one is set again.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactablePersonDetailMainCallback;

public class ContactablePersonDetailMainSection implements Parcelable {
    private String name;
    private String initials;
    private String jobTitle;
    private String company;
    private String imageUrl;
    /**
     * String resource id for the warning text; stays 0 when the builder never received one.
     */
    private int warningTextRes;
    private boolean fillNoteButton;
    private boolean addMessagingIcon;
    private boolean fillMessagingIcon;
    /**
     * Plain int whose meaning is set by callers; it defaults to 0 when not given to the builder.
     */
    private int contactButtonState;
    private boolean addMeetingIcon;
    private boolean isVisibleOnAttendeeList;

    /**
     * Held only in memory: writeToParcel skips it and the Parcel constructor never assigns it.
     */
    private ContactablePersonDetailMainCallback callback;

    /**
     * Copies the builder's values as they stand with no checks, so any string not set is null, any
     * flag false and any int 0.
     */
    private ContactablePersonDetailMainSection(Builder builder) {
        name = builder.name;
        initials = builder.initials;
        jobTitle = builder.jobTitle;
        company = builder.company;
        imageUrl = builder.imageUrl;
        warningTextRes = builder.warningTextRes;
        fillNoteButton = builder.fillNoteButton;
        addMessagingIcon = builder.addMessagingIcon;
        fillMessagingIcon = builder.fillMessagingIcon;
        contactButtonState = builder.contactButtonState;
        addMeetingIcon = builder.addMeetingIcon;
        isVisibleOnAttendeeList = builder.isVisibleOnAttendeeList;
    }

    public void setCallback(ContactablePersonDetailMainCallback callback) {
        this.callback = callback;
    }

    public ContactablePersonDetailMainCallback getCallback() {
        return callback;
    }

    /**
     * Each setter stores one value and returns the same Builder for chaining; build() can be
     * called more than once, and each call makes a new instance from the current values.
     */
    public static class Builder {
        private String name;
        private String initials;
        private String jobTitle;
        private String company;
        private String imageUrl;
        private int warningTextRes;
        private boolean fillNoteButton;
        private boolean addMessagingIcon;
        private boolean fillMessagingIcon;
        private int contactButtonState;
        private boolean addMeetingIcon;
        private boolean isVisibleOnAttendeeList;


        @NonNull
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @NonNull
        public Builder initials(String initials) {
            this.initials = initials;
            return this;
        }

        public Builder jobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
            return this;
        }

        public Builder company(String company) {
            this.company = company;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder warnintTextRes(@StringRes int warningTextRes) {
            this.warningTextRes = warningTextRes;
            return this;
        }

        public Builder fillNoteButton(boolean fillNoteButton) {
            this.fillNoteButton = fillNoteButton;
            return this;
        }
        public Builder addMessagingIcon(boolean addMessagingIcon) {
            this.addMessagingIcon = addMessagingIcon;
            return this;
        }

        public Builder setVisibleOnAttendeeList(boolean isVisibleOnAttendeeList) {
            this.isVisibleOnAttendeeList = isVisibleOnAttendeeList;
            return this;
        }

        public Builder contactButtonState(int contactableButtonState) {
            this.contactButtonState = contactableButtonState;
            return this;
        }

        public Builder addMeetingIcon(boolean addMeetingIcon) {
            this.addMeetingIcon = addMeetingIcon;
            return this;
        }

        public ContactablePersonDetailMainSection build() {
            return new ContactablePersonDetailMainSection(this);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: five strings, an int, three
     * flag bytes, an int, then two flag bytes. A nonzero byte becomes true. Any change to one side
     * must be mirrored in the other, or later fields are read from the wrong positions.
     */
    public ContactablePersonDetailMainSection(Parcel in) {
        name = in.readString();
        initials = in.readString();
        jobTitle = in.readString();
        company = in.readString();
        imageUrl = in.readString();
        warningTextRes = in.readInt();
        fillNoteButton = in.readByte() != 0;
        addMessagingIcon = in.readByte() != 0;
        fillMessagingIcon = in.readByte() != 0;
        contactButtonState = in.readInt();
        addMeetingIcon = in.readByte() != 0;
        isVisibleOnAttendeeList = in.readByte() != 0;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getInitials() {
        return initials;
    }

    @Nullable
    public String getJobTitle() {
        return jobTitle;
    }

    @Nullable
    public String getCompany() {
        return company;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns 0 when no resource id was passed to the builder.
     */
    public int getWarningTextRes () {
        return warningTextRes;
    }

    /**
     * This setter and the two below change the instance in place after building; parcel only after
     * they are set if the new values must survive.
     */
    public void setFillNoteButton(boolean fillNoteButton) {
        this.fillNoteButton = fillNoteButton;
    }

    public boolean shouldFillNoteButton() {
        return fillNoteButton;
    }

    public boolean isVisibleOnAttendeeList() {
        return isVisibleOnAttendeeList;
    }

    public boolean shouldAddMessagingIcon() {
        return addMessagingIcon;
    }

    public void setFillMessagingIcon(boolean fillMessagingIcon) {
        this.fillMessagingIcon = fillMessagingIcon;
    }

    public boolean shouldFillMessagingIcon() {
        return fillMessagingIcon;
    }

    public int getContactButtonState() {
        return contactButtonState;
    }

    public void setContactButtonState(int contactButtonState) {
        this.contactButtonState = contactButtonState;
    }

    public boolean shouldAddMeetingIcon() {
        return addMeetingIcon;
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(initials);
        dest.writeString(jobTitle);
        dest.writeString(company);
        dest.writeString(imageUrl);
        dest.writeInt(warningTextRes);
        dest.writeByte((byte) (fillNoteButton? 1:0));
        dest.writeByte((byte) (addMessagingIcon? 1:0));
        dest.writeByte((byte) (fillMessagingIcon? 1:0));
        dest.writeInt(contactButtonState);
        dest.writeByte((byte) (addMeetingIcon? 1:0));
        dest.writeByte((byte) (isVisibleOnAttendeeList? 1:0));
    }

    /**
     * Required by the Parcelable contract so the platform can rebuild instances and typed arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<ContactablePersonDetailMainSection> CREATOR = new Parcelable.Creator<ContactablePersonDetailMainSection>() {
        @Override
        public ContactablePersonDetailMainSection createFromParcel(Parcel in) {
            return new ContactablePersonDetailMainSection(in);
        }

        @Override
        public ContactablePersonDetailMainSection[] newArray(int size) {
            return new ContactablePersonDetailMainSection[size];
        }
    };

}

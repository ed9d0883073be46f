/*
 * Carries the display data for the main section of a session detail screen, with strings already
 * formatted and flags already decided. Instances are made through the nested Builder or rebuilt
 * from a Parcel, and a few fields (reminder, bookmark, schedule action, capacity status, schedule
 * button state) can still be changed after construction. writeToParcel and the Parcel constructor
 * must read and write the same fields in the same order. The callback and the schedule-button flag
 * are never parcelled, so a recreated instance has no callback and an enabled button until the
 * caller sets them again.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;

public class SessionDetailMainSection implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SessionDetailMainSection> CREATOR = new Parcelable.Creator<SessionDetailMainSection>() {
        @Override
        public SessionDetailMainSection createFromParcel(Parcel source) {
            return new SessionDetailMainSection(source);
        }

        @Override
        public SessionDetailMainSection[] newArray(int size) {
            return new SessionDetailMainSection[size];
        }
    };
    private String oid;
    private String tableName;
    private String sessionName;
    private String time;
    private String imageUrl;
    private String locationName;
    private String locationOid;
    private String parentName;
    private String parentOid;
    private String trackName;
    private String trackColor;
    private String codeName;
    private String iconName;
    private boolean isSubsession;
    private boolean hasSubsessions;
    private boolean hasReminder;
    private boolean isBookmarked;
    /**
     * Written with writeSerializable, so the value travels in serialized form. The Builder
     * defaults it to NO_AVAILABLE_ACTION rather than null.
     */
    private AvailableAction availableScheduleAction;
    /**
     * Not part of the Parcel. After recreation it is null until setSessionDetailMainCallback is
     * called again.
     */
    private SessionDetailMainCallback callback;

    public int getCapacityStatus() {
        return capacityStatus;
    }

    public void setCapacityStatus(int capacityStatus) {
        this.capacityStatus = capacityStatus;
    }

    /**
     * The Builder has no method for this field, so its value copied at build time is always 0. A
     * real status has to be applied with setCapacityStatus after build().
     */
    private int capacityStatus;

    /**
     * Copies every Builder field one for one. The built instance keeps no link to the Builder, so
     * later Builder calls do not change it.
     */
    private SessionDetailMainSection(Builder builder) {
        this.oid = builder.oid;
        this.tableName = builder.tableName;
        this.sessionName = builder.sessionName;
        this.time = builder.time;
        this.imageUrl = builder.imageUrl;
        this.locationName = builder.locationName;
        this.locationOid = builder.locationOid;
        this.parentName = builder.parentName;
        this.parentOid = builder.parentOid;
        this.trackName = builder.trackName;
        this.trackColor = builder.trackColor;
        this.codeName = builder.codeName;
        this.iconName = builder.iconName;
        this.isSubsession = builder.isSubsession;
        this.hasSubsessions = builder.hasSubsessions;
        this.hasReminder = builder.hasReminder;
        this.isBookmarked = builder.isBookmarked;
        this.availableScheduleAction = builder.availableScheduleAction;
        this.capacityStatus = builder.capacityStatus;
    }
    /**
     * Field initializers run for both constructors, so this starts true whether the instance came
     * from the Builder or from a Parcel. It is not written to the Parcel, so a disabled state is
     * lost on recreation.
     */
    private boolean isScheduleButtonEnabled = true;

    /**
     * Reads must follow the exact order of writeToParcel: thirteen strings, four booleans stored
     * as bytes, the serialized action, then the int. Reordering or adding a field on only one side
     * shifts every later value.
     */
    protected SessionDetailMainSection(Parcel in) {
        this.oid = in.readString();
        this.tableName = in.readString();
        this.sessionName = in.readString();
        this.time = in.readString();
        this.imageUrl = in.readString();
        this.locationName = in.readString();
        this.locationOid = in.readString();
        this.parentName = in.readString();
        this.parentOid = in.readString();
        this.trackName = in.readString();
        this.trackColor = in.readString();
        this.codeName = in.readString();
        this.iconName = in.readString();
        // A byte of 0 means false and any other value means true, matching the 1/0 written by
        // writeToParcel.
        this.isSubsession = in.readByte() != 0;
        this.hasSubsessions = in.readByte() != 0;
        this.hasReminder = in.readByte() != 0;
        this.isBookmarked = in.readByte() != 0;
        // A null action written to the Parcel comes back as null here, not as NO_AVAILABLE_ACTION.
        this.availableScheduleAction = (AvailableAction) in.readSerializable();
        this.capacityStatus = in.readInt();
    }

    public String getOid() {
        return oid;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationOid() {
        return locationOid;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentOid() {
        return parentOid;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getTrackColor() {
        return trackColor;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getIconName() {
        return iconName;
    }

    public boolean isSubsession() {
        return isSubsession;
    }

    public boolean hasReminder() {
        return hasReminder;
    }

    /**
     * The reminder and bookmark flags can be changed after build, so the section can be updated in
     * place without a rebuild.
     */
    public void setHasReminder(boolean hasReminder) {
        this.hasReminder = hasReminder;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public void setSessionDetailMainCallback(SessionDetailMainCallback callback) {
        this.callback = callback;
    }

    /**
     * This can replace the Builder default, including with null, which would then be parcelled and
     * restored as null.
     */
    public void setAvailableScheduleAction(AvailableAction availableSchedulAction) {
        this.availableScheduleAction = availableSchedulAction;
    }

    public AvailableAction getAvailableScheduleAction() {
        return availableScheduleAction;
    }

    public SessionDetailMainCallback getSessionDetailMainCallback() {
        return callback;
    }

    public void setIsScheduleButtonEnabled(boolean isEnabled) {
        this.isScheduleButtonEnabled = isEnabled;
    }

    public boolean isScheduleButtonEnabled() {
        return isScheduleButtonEnabled;
    }

    /**
     * The field order here defines the Parcel layout that the Parcel constructor depends on. The
     * callback and isScheduleButtonEnabled are deliberately omitted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.oid);
        dest.writeString(this.tableName);
        dest.writeString(this.sessionName);
        dest.writeString(this.time);
        dest.writeString(this.imageUrl);
        dest.writeString(this.locationName);
        dest.writeString(this.locationOid);
        dest.writeString(this.parentName);
        dest.writeString(this.parentOid);
        dest.writeString(this.trackName);
        dest.writeString(this.trackColor);
        dest.writeString(this.codeName);
        dest.writeString(this.iconName);
        dest.writeByte((byte) (isSubsession ? 1 : 0));
        dest.writeByte((byte) (hasSubsessions ? 1 : 0));
        dest.writeByte((byte) (hasReminder ? 1 : 0));
        dest.writeByte((byte) (isBookmarked ? 1 : 0));
        dest.writeSerializable(this.availableScheduleAction);
        dest.writeInt(this.capacityStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fluent setters return the same Builder so calls can be chained. Fields left unset stay null
     * for strings and false for booleans, while the action defaults to NO_AVAILABLE_ACTION and the
     * capacity status to 0.
     */
    public static class Builder {

        private String oid;
        private String tableName;
        private String sessionName;
        private String time;
        private String imageUrl;
        private String locationName;
        private String locationOid;
        private String parentName;
        private String parentOid;
        private String trackName;
        private String trackColor;
        private String codeName;
        private String iconName;
        private boolean isSubsession;
        private boolean hasSubsessions;
        private boolean hasReminder;
        private boolean isBookmarked;
        private AvailableAction availableScheduleAction = AvailableAction.NO_AVAILABLE_ACTION;
        private int capacityStatus = 0;

        /**
         * Each call creates a new section from the Builder's current values, so one Builder can
         * produce several instances.
         */
        public SessionDetailMainSection build() {
            return new SessionDetailMainSection(this);
        }

        public Builder oid(String oid) {
            this.oid = oid;
            return this;
        }

        public Builder tableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public Builder sessionName(String sessionName) {
            this.sessionName = sessionName;
            return this;
        }

        public Builder time(String time) {
            this.time = time;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder locationName(String locationName) {
            this.locationName = locationName;
            return this;
        }

        public Builder locationOid(String locationOid) {
            this.locationOid = locationOid;
            return this;
        }

        public Builder parentName(String parentName) {
            this.parentName = parentName;
            return this;
        }

        public Builder parentOid(String parentOid) {
            this.parentOid = parentOid;
            return this;
        }

        public Builder trackName(String trackName) {
            this.trackName = trackName;
            return this;
        }

        public Builder trackColor(String trackColor) {
            this.trackColor = trackColor;
            return this;
        }

        public Builder codeName(String codeName) {
            this.codeName = codeName;
            return this;
        }

        public Builder iconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public Builder isSubsession(boolean isSubsession) {
            this.isSubsession = isSubsession;
            return this;
        }

        public Builder hasSubsessions(boolean hasSubsessions) {
            this.hasSubsessions = hasSubsessions;
            return this;
        }

        public Builder hasReminder(boolean hasReminder) {
            this.hasReminder = hasReminder;
            return this;
        }

        public Builder isBookmarked(boolean isBookmarked) {
            this.isBookmarked = isBookmarked;
            return this;
        }
    }
}

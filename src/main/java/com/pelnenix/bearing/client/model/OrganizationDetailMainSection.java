/*
 * Holds the display data for the main section of an organization's detail screen: name, image URL,
 * location name and oid, and note and bookmark flags. Instances are built with the nested Builder
 * or recreated from a Parcel. The note and bookmark flags can be changed afterward through their
 * setters. The callback lives only in memory and is set separately.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;

public class OrganizationDetailMainSection implements Parcelable {

    private String                   name;
    private String                   imageUrl;
    private String                   locationName;
    private String                   locationOid;
    private boolean                  hasNote;
    private boolean                  isBookmarked;
    /**
     * Not written to the parcel, so an instance rebuilt by CREATOR has a null callback until
     * setDetailMainCallback is called.
     */
    private BasicDetailMainCallback  callback;

    public static final Parcelable.Creator<OrganizationDetailMainSection> CREATOR
                        = new Parcelable.Creator<OrganizationDetailMainSection>() {
        public OrganizationDetailMainSection createFromParcel(Parcel source) {
            return new OrganizationDetailMainSection(source);
        }

        public OrganizationDetailMainSection[] newArray(int size) {
            return new OrganizationDetailMainSection[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. The two booleans travel as
     * single bytes, and any non-zero byte reads as true. Changing the order on one side without
     * the other shifts every later field.
     */
    protected OrganizationDetailMainSection(Parcel source) {
        this.name = source.readString();
        this.imageUrl = source.readString();
        this.locationName = source.readString();
        this.locationOid = source.readString();
        this.hasNote = source.readByte() != 0;
        this.isBookmarked = source.readByte() != 0;
    }

    /**
     * Copies the builder's current values, so later changes to the builder do not reach this
     * instance.
     */
    private OrganizationDetailMainSection(Builder builder) {

        this.name = builder.name;
        this.imageUrl = builder.imageUrl;
        this.locationName = builder.locationName;
        this.locationOid = builder.locationOid;
        this.hasNote = builder.hasNote;
        this.isBookmarked = builder.isBookmarked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeString(this.locationName);
        dest.writeString(this.locationOid);
        // Booleans are written as 1 or 0 bytes, matching the readByte checks in the Parcel
        // constructor.
        dest.writeByte((byte) (this.hasNote ? 1:0));
        dest.writeByte((byte) (this.isBookmarked ? 1:0));
    }

    public String getName() {
        return name;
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

    public boolean hasNote() {
        return this.hasNote;
    }
    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    public boolean isBookmarked() {
        return this.isBookmarked;
    }
    public void setIsBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public BasicDetailMainCallback getDetailMainCallback() {
        return this.callback;
    }

    public void setDetailMainCallback(BasicDetailMainCallback callback) {
        this.callback = callback;
    }

    public static class Builder {
        private String   name;
        private String   imageUrl;
        private String   locationName;
        private String   locationOid;
        private boolean  hasNote;
        private boolean  isBookmarked;

        /**
         * Each call returns a new section from the builder's current values. Strings that were
         * never set are null, and flags that were never set are false.
         */
        public OrganizationDetailMainSection build() {
            return new OrganizationDetailMainSection(this);
        }

        public Builder name(String name) {
            this.name = name;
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

        public Builder isBookmarked(boolean isBookmarked) {
            this.isBookmarked = isBookmarked;
            return this;
        }

    }
}

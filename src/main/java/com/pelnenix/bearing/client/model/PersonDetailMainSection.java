/*
 * A view model for a person detail header. It holds a name, job title, organization and image URL,
 * which are fixed at build time, plus bookmark and note flags, which can be changed afterward
 * through setters. Instances are made through the nested Builder and carried as a Parcelable. The
 * callback is set separately and is never written to the parcel, so a section rebuilt from a
 * Parcel has a null callback until setDetailMainCallback is called again.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;

public class PersonDetailMainSection implements Parcelable {

    private String name;
    private String jobTitle;
    private String organization;
    private String imageUrl;
    private boolean isBookmarked;
    private boolean hasNote;
    /**
     * The callback is not part of Builder or of the parcel. It lives only on this in-memory
     * instance.
     */
    private BasicDetailMainCallback callback;

    public static final Creator<PersonDetailMainSection> CREATOR = new Creator<PersonDetailMainSection>() {
        @Override
        public PersonDetailMainSection createFromParcel(Parcel in) {
            return new PersonDetailMainSection(in);
        }

        @Override
        public PersonDetailMainSection[] newArray(int size) {
            return new PersonDetailMainSection[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly: four strings, then two bytes. Any byte
     * other than 0 reads back as true.
     */
    public PersonDetailMainSection(Parcel in) {
        name = in.readString();
        jobTitle = in.readString();
        organization = in.readString();
        imageUrl = in.readString();
        isBookmarked = in.readByte() != 0;
        hasNote = in.readByte() != 0;
    }

    /**
     * Copies every builder field except the callback, which stays null.
     */
    private PersonDetailMainSection(Builder builder) {
        name = builder.name;
        jobTitle = builder.jobTitle;
        organization = builder.organization;
        imageUrl = builder.imageUrl;
        isBookmarked = builder.isBookmarked;
        hasNote = builder.hasNote;
    }

    public void setDetailMainCallback(BasicDetailMainCallback callback) {
        this.callback = callback;
    }

    public BasicDetailMainCallback getDetailMainCallback() {
        return callback;
    }

    public String getName() {
        return name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getOrganization() { return organization; }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    /**
     * Bookmark and note state are the only parceled fields that have setters; the strings cannot
     * change after build.
     */
    public void setIsBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public boolean hasNote() {
        return hasNote;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }


    //region Parcelable implementation
    /*************************************************************
     * Parcelable implementation
     *************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(jobTitle);
        dest.writeString(organization);
        dest.writeString(imageUrl);
        // Each boolean is stored as one byte, 1 for true and 0 for false, which matches the != 0
        // test in the Parcel constructor.
        dest.writeByte((byte) (isBookmarked ? 1 : 0));
        dest.writeByte((byte) (hasNote ? 1 : 0));
    }
    //endregion


    //region Builder
    /*************************************************************
     * Builder
     *************************************************************/
    public static class Builder {
        private String name;
        private String jobTitle;
        private String organization;
        private String imageUrl;
        /**
         * A flag that is never set on the builder defaults to false.
         */
        private boolean isBookmarked;
        private boolean hasNote;

        /**
         * Performs no validation; any string left unset is null in the built section.
         */
        public PersonDetailMainSection build() {
            return new PersonDetailMainSection(this);
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder jobTitle(String val) {
            jobTitle = val;
            return this;
        }

        public Builder organization(String val) {
            organization = val;
            return this;
        }

        public Builder imageUrl(String val) {
            imageUrl = val;
            return this;
        }

        public Builder isBookmarked(boolean val) {
            isBookmarked = val;
            return this;
        }

        public Builder hasNote(boolean val) {
            hasNote = val;
            return this;
        }
    }
    //endregion
}

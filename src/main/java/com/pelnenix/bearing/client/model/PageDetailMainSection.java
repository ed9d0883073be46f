/*
 * Holds the name, image URL and description for a page detail header. Instances are made through
 * the nested Builder and passed between Android components as a Parcelable. The Parcel constructor
 * reads the three strings in the same order that writeToParcel writes them, so any new field has
 * to go into both methods at the same position.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PageDetailMainSection implements Parcelable {

    private String name;
    private String imageUrl;
    private String description;

    /**
     * Android finds this static field by name to rebuild instances from a Parcel; both methods
     * only delegate to the Parcel constructor or allocate an array.
     */
    public static final Creator<PageDetailMainSection> CREATOR = new Creator<PageDetailMainSection>() {
        @Override
        public PageDetailMainSection createFromParcel(Parcel in) {
            return new PageDetailMainSection(in);
        }

        @Override
        public PageDetailMainSection[] newArray(int size) {
            return new PageDetailMainSection[size];
        }
    };

    public PageDetailMainSection(Parcel in) {
        name = in.readString();
        imageUrl = in.readString();
        description = in.readString();
    }

    /**
     * Private, so the only way to make a section other than from a Parcel is Builder.build; any
     * field not set on the builder stays null.
     */
    private PageDetailMainSection(Builder builder) {
        name = builder.name;
        imageUrl = builder.imageUrl;
        description = builder.description;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() { return imageUrl; }

    public String getDescription() {
        return description;
    }


    //region Parcelable implementation
    /*************************************************************
     * Parcelable implementation
     *************************************************************/

    @Override
    public int describeContents() {
        // Zero means the flattened form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(description);
    }
    //endregion


    //region Builder
    /*************************************************************
     * Builder
     *************************************************************/
    public static class Builder {
        private String name;
        private String imageUrl;
        private String description;

        @NonNull
        public PageDetailMainSection build() {
            return new PageDetailMainSection(this);
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        /**
         * The image URL may be null, and build does not check any field, so it returns a section
         * whatever has been set.
         */
        public Builder imageUrl(@Nullable String val) {
            imageUrl = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }
    }
    //endregion
}

/*
 * Carries the display data for the main section of a location detail screen: a name, a url,
 * optional coordinates, and bookmark and note flags. Instances are made with the Builder or
 * rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel constructor must keep the
 * same field order. The callback is never written to the Parcel, so a restored instance has a null
 * callback until setDetailMainCallback is called again.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;

public class LocationDetailMainSection implements Parcelable {
    private String name;
    private String url;
    private Double latitude;
    private Double longitude;
    private boolean isBookmarked;
    private boolean hasNote;
    /**
     * Held only in memory; neither constructor sets it, so it starts null in every new instance.
     */
    private BasicDetailMainCallback callback;

    public static final Creator<LocationDetailMainSection> CREATOR = new Creator<LocationDetailMainSection>() {
        @Override
        public LocationDetailMainSection createFromParcel(Parcel in) {
            return new LocationDetailMainSection(in);
        }

        @Override
        public LocationDetailMainSection[] newArray(int size) {
            return new LocationDetailMainSection[size];
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping any pair would shift
     * every later value.
     */
    public LocationDetailMainSection(Parcel parcel) {
        name = parcel.readString();
        url = parcel.readString();
        // readValue pairs with writeValue, so a null latitude or longitude survives the round trip
        // instead of failing as a primitive read would.
        latitude = (Double) parcel.readValue(Double.class.getClassLoader());
        longitude = (Double) parcel.readValue(Double.class.getClassLoader());
        // Each flag travels as one byte, and any nonzero byte reads back as true.
        isBookmarked = parcel.readByte() != 0;
        hasNote = parcel.readByte() != 0;
    }

    public void setDetailMainCallback(BasicDetailMainCallback detailMainCallback) {
        this.callback = detailMainCallback;
    }

    public BasicDetailMainCallback getDetailMainCallback() {
        return callback;
    }

    /**
     * Copies every Builder field except the callback.
     */
    private LocationDetailMainSection(Builder builder) {
        name = builder.name;
        url = builder.url;
        latitude = builder.latitude;
        longitude = builder.longitude;
        isBookmarked = builder.isBookmarked;
        hasNote = builder.hasNote;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public boolean hasNote() {
        return hasNote;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    /**
     * Zero declares that the parcelled contents hold no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeValue(latitude);
        parcel.writeValue(longitude);
        parcel.writeByte((byte) (isBookmarked ? 1 : 0));
        parcel.writeByte((byte) (hasNote ? 1 : 0));
    }

    /**
     * Fields left unset keep Java defaults: null for name, url and coordinates, and false for both
     * flags.
     */
    public static class Builder {

        private String name;
        private String url;
        private Double latitude;
        private Double longitude;
        private boolean isBookmarked;
        private boolean hasNote;

        public LocationDetailMainSection build() {
            return new LocationDetailMainSection(this);
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder isBookmarked(boolean isBookmarked) {
            this.isBookmarked = isBookmarked;
            return this;
        }

        public Builder hasNote(boolean hasNote) {
            this.hasNote = hasNote;
            return this;
        }

    }
}

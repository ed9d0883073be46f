/*
 * Holds one custom field for a detail screen: a title, a text and a type string. It is built with
 * the nested Builder or restored from a Parcel. Both paths keep the order title, text, type, so
 * the Parcel constructor and writeToParcel must change together.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class DetailCustomFieldModel implements Parcelable {
    String title;
    String text;
    String stringType;

    /**
     * Reads title, text and type in the order writeToParcel writes them.
     */
    protected DetailCustomFieldModel(Parcel in) {
        title = in.readString();
        text = in.readString();
        stringType = in.readString();
    }

    public static final Creator<DetailCustomFieldModel> CREATOR = new Creator<DetailCustomFieldModel>() {
        @Override
        public DetailCustomFieldModel createFromParcel(Parcel in) {
            return new DetailCustomFieldModel(in);
        }

        @Override
        public DetailCustomFieldModel[] newArray(int size) {
            return new DetailCustomFieldModel[size];
        }
    };

    /**
     * Copies the builder's strings without checks, so any value not set stays null.
     */
    private DetailCustomFieldModel(Builder builder) {
        this.title = builder.title;
        this.text = builder.text;
        this.stringType = builder.stringType;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getText() {
        return text;
    }

    public String getStringType() {
        return stringType;
    }

    public static class Builder {
        String title;
        String text;
        String stringType;

        @NonNull public Builder title(String title) {
            this.title = title;
            return this;
        }

        @NonNull public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder stringType(String stringType) {
            this.stringType = stringType;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values.
         */
        public DetailCustomFieldModel build() {
            return new DetailCustomFieldModel(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(stringType);
    }
}

/*
 * Holds a fixed text and a mutable collapsed flag that starts as collapsed, letting a view expand
 * or collapse long text and keep that state across parcelling.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ExpandableText implements Parcelable {
    private final String text;
    private boolean isCollapsed = true;

    public ExpandableText(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public String getText() {
        return text;
    }

    public void setIsCollapsed(boolean isCollapsed) {
        this.isCollapsed = isCollapsed;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }


    protected ExpandableText(Parcel in) {
        // Reads the text and then the flag byte, the same order writeToParcel uses; changing one
        // order without the other would misread both fields.
        text = in.readString();
        isCollapsed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // The flag is written as byte 1 for collapsed and 0 for expanded, and any nonzero byte
        // reads back as collapsed.
        dest.writeByte((byte) (isCollapsed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExpandableText> CREATOR = new Creator<ExpandableText>() {
        @Override
        public ExpandableText createFromParcel(Parcel in) {
            return new ExpandableText(in);
        }

        @Override
        public ExpandableText[] newArray(int size) {
            return new ExpandableText[size];
        }
    };
}

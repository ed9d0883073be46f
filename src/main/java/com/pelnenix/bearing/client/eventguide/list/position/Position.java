/*
 * Holds an immutable pair of ints, an index and a type, that can be written into a Parcel and
 * rebuilt from one through CREATOR, so it can travel in a Bundle or in saved state.
 */
package com.pelnenix.bearing.client.eventguide.list.position;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A single adapter position: the index of the data row or header it points to, and its type.
 */
public class Position implements Parcelable {
    private final int value;
    private final int type;

    public Position(int value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Reads the two ints in the order writeToParcel writes them, value then type; changing the
     * order on either side would swap the two fields.
     */
    public Position(Parcel parcel) {
        value = parcel.readInt();
        type = parcel.readInt();
    }

    public int get() {
        return value;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeInt(type);
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}

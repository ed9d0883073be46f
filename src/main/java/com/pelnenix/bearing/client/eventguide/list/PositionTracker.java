/*
 * Maps each adapter position to an int value and marks it as data (type 0) or header (type 1), in
 * the order added. Running counts of each type are kept alongside the list. The tracker is
 * Parcelable: the two counts are written first, then the list, and the parcel constructor reads
 * them back in that same order.
 */
package com.pelnenix.bearing.client.eventguide.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.list.position.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to keep track of where data and headers appear in the list adapter.
 *
 */
public class PositionTracker implements Parcelable {
    private List<Position> positions = new ArrayList<>();
    private int dataCount;
    private int headerCount;
    private final Object mutex = new Object();

    public PositionTracker() {
    }

    public PositionTracker(Parcel parcel) {
        dataCount = parcel.readInt();
        headerCount = parcel.readInt();

        // The read order must mirror writeToParcel. This class's loader is used to recreate the
        // Position entries.
        parcel.readList(positions, getClass().getClassLoader());
    }

    // Position type 0 marks data
    public void addData(int data) {
        dataCount++;
        positions.add(new Position(data, 0));
    }

    // Position type 1 marks a header
    public void addHeader(int header) {
        headerCount++;
        positions.add(new Position(header, 1));
    }

    public boolean isData(int position) {
        // Unlike get, this throws for an out-of-range position, because List.get does.
        return positions.get(position).getType() == 0;
    }

    public boolean isHeader(int position) {
        return 1 == positions.get(position).getType();
    }

    public int get(int position) {
        // An index at or past the end returns -1; with three entries, get(3) gives -1. A negative
        // index still throws.
        if (positions.size() <= position) {
            return -1;
        }

        return positions.get(position).get();
    }

    public int size() {
        return positions.size();
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void clear() {
        // The counts are reset together with the list, so they keep matching the number of entries
        // of each type.
        dataCount = 0;
        headerCount = 0;
        positions.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataCount);
        dest.writeInt(headerCount);

        dest.writeList(positions);
    }

    public static final Creator<PositionTracker> CREATOR = new Creator<PositionTracker>() {
        @Override
        public PositionTracker createFromParcel(Parcel source) {
            return new PositionTracker(source);
        }

        @Override
        public PositionTracker[] newArray(int size) {
            return new PositionTracker[size];
        }
    };
}

/*
 * Holds a pending-count string as a list item that can travel through a Parcel. writeToParcel
 * writes the value, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.pelnenix.bearing.client.eventguide.contacts.item;

import android.os.Parcel;
import android.os.Parcelable;

public class PendingContactsHeader implements Parcelable, IContactItem {
    private String pendingCount;

    public PendingContactsHeader(String pendingCount) {
        this.pendingCount = pendingCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pendingCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PendingContactsHeader> CREATOR = new Parcelable.Creator<PendingContactsHeader>() {
        public PendingContactsHeader createFromParcel(Parcel in) {
            return new PendingContactsHeader(in);
        }

        public PendingContactsHeader[] newArray(int size) {
            return new PendingContactsHeader[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them. With one string field, that order
     * is just this single read.
     */
    public PendingContactsHeader(Parcel in) {
        this.pendingCount = in.readString();
    }
}

/*
 * Wraps a Contact so it can travel in a Parcel as a list item: writeToParcel stores only the
 * contact, and CREATOR reads it back through the Parcel constructor, so the two must stay in step.
 */
package com.pelnenix.bearing.client.eventguide.contacts.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.model.Contact;

public class ContactItem implements Parcelable, IContactItem {
    private Contact contact;

    public ContactItem(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.contact, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>() {
        public ContactItem createFromParcel(Parcel in) {
            return new ContactItem(in);
        }

        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };

    public ContactItem(Parcel in) {
        // Contact's class loader is passed so the nested Parcelable's class can be found while
        // unparcelling.
        this.contact = in.readParcelable(Contact.class.getClassLoader());
    }
}

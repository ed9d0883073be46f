package com.pelnenix.bearing.client.eventguide.contacts.item;

import android.os.Parcelable;

/**
 * Common interface to represent a contact item in a list.
 */
public interface IContactItem extends Parcelable {
}

/*
 * Selection handler for contacts that notifies its callback after every toggle.
 */
package com.pelnenix.bearing.client.multiselect;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.model.Contact;

public class ContactDuplicateMultiSelectHandler extends AListItemMultiSelectHandler<Contact> {
	
	/**
	 * Android uses this to rebuild the handler, with its selected contacts read back through the
	 * parcel constructor.
	 */
	public static final Parcelable.Creator<ContactDuplicateMultiSelectHandler> CREATOR = new Parcelable.Creator<ContactDuplicateMultiSelectHandler>() {
		
		public ContactDuplicateMultiSelectHandler createFromParcel(Parcel in) {
			
			return new ContactDuplicateMultiSelectHandler(in);
		}
		
		public ContactDuplicateMultiSelectHandler[] newArray(int size) {
			
			return new ContactDuplicateMultiSelectHandler[size];
		}
	};
	
	public ContactDuplicateMultiSelectHandler() {
		
		super();
	}
	
	public ContactDuplicateMultiSelectHandler(Parcel in) {
		
		super(in);
	}
	
	@Override
	public boolean toggleSelection(Contact item) {
		
		boolean returnValue = super.toggleSelection(item);
		
		// The callback is held weakly, so it may be unset or already collected; in that case the
		// toggle still happens without notification.
		if (getCallback() != null) {
			
			getCallback().onToggleSelection();
		}
		
		return returnValue;
	}
}

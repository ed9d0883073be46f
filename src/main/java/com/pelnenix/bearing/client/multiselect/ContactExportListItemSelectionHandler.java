package com.pelnenix.bearing.client.multiselect;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.contacts.item.IContactItem;

/** Multi-select handler for exporting a list of contacts */
public class ContactExportListItemSelectionHandler extends AListItemMultiSelectHandler<IContactItem> {
	
	/**
	 * Android uses CREATOR to rebuild the handler from a Parcel. Only the selection is restored,
	 * not the callback.
	 */
	public static final Parcelable.Creator<ContactExportListItemSelectionHandler> CREATOR = new Parcelable.Creator<ContactExportListItemSelectionHandler>() {
		
		public ContactExportListItemSelectionHandler createFromParcel(Parcel in) {
			
			return new ContactExportListItemSelectionHandler(in);
		}
		
		public ContactExportListItemSelectionHandler[] newArray(int size) {
			
			return new ContactExportListItemSelectionHandler[size];
		}
	};
	
	/** Default initializer. */
	public ContactExportListItemSelectionHandler() {
		
		super();
	}
	
	public ContactExportListItemSelectionHandler(Parcel in) {
		
		super(in);
	}
	
	@Override
	public boolean toggleSelection(IContactItem item) {
		
		boolean returnValue = super.toggleSelection(item);
		
		// Fires on both add and remove, and is skipped when no callback is set or it has been
		// collected.
		if (getCallback() != null) {
			
			getCallback().onToggleSelection();
		}
		
		return returnValue;
	}
	
	/**
	 * Simple call-through method that executes the callback's
	 * {@link ListSelectionCallback#onConfirmAction()} when it's not null and the
	 * selection is not empty.
	 */
	public void confirmListSelection() {
		
		// An empty selection never triggers the confirm action.
		if (!isEmpty() && getCallback() != null) {
			
			getCallback().onConfirmAction();
		}
	}
}

package com.pelnenix.bearing.client.multiselect;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * To create a multi-select list, implement this abstract class. It provides
 * helper methods for adding, removing, and fetching data about an item on a
 * list. Use {@link AListItemMultiSelectHandler#setCallback(ListSelectionCallback)}
 * to populate the callback interfaces {@link ListSelectionCallback#onToggleSelection()} and
 * {@link ListSelectionCallback#onConfirmAction()}.
 * 
 * @param <E>
 *            The object type of the item in the list
 */
public abstract class AListItemMultiSelectHandler<E extends Parcelable> implements Parcelable {
	
	@SuppressWarnings("unused")
	private static final String TAG = AListItemMultiSelectHandler.class.getSimpleName();
	
	/**
	 * The currently selected items. Duplicates are ignored.
	 */
	private final HashSet<E> selectedItems = new HashSet<E>();
	/**
	 * The callback is held weakly so the handler doesn't keep the listener alive. It may read back
	 * as null once the listener is collected.
	 */
	private WeakReference<ListSelectionCallback> callback;
	
	/**
	 * Default constructor.
	 */
	public AListItemMultiSelectHandler() {}
	
	/**
	 * Parcel-ready constructor.
	 * @param in
	 *            The parcel to use to populate the list in this handler
	 * @see #readFromParcel(Parcel)
	 */
	public AListItemMultiSelectHandler(Parcel in) {
		
		// The selectedItems field initializer has already run at this point, so readFromParcel
		// fills an empty set.
		readFromParcel(in);
	}
	
	/**
	 * Return the current set of selected elements for this list.
	 * 
	 * @return The list of elements currently selected.
	 */
	public Collection<E> getSelectedItems() {
		
		// Returns the live backing set, not a copy. Changes made through it change the selection.
		return this.selectedItems;
	}
	
	/**
	 * Sets the callback for this handler to use for notifying UI changes based
	 * on selected items.
	 * 
	 * @param callback
	 *            The callback to use for notifying UI changes. The callback is
	 *            held as a weak reference.
	 */
	public void setCallback(ListSelectionCallback callback) {
		
		this.callback = new WeakReference<ListSelectionCallback>(callback);
	}
	
	/**
	 * Returns the callback this handler will use to notify UI changes.
	 * 
	 * @return The callback this handler uses, or null is not set.
	 */
	public ListSelectionCallback getCallback() {
		
		// Returns null both when no callback was set and when the referent has been collected.
		if (this.callback != null) { return this.callback.get(); }
		
		return null;
	}
	
	/**
	 * Return a simple boolean value describing whether or not this object has the
	 * provided {@link Parcelable} object.
	 * 
	 * @param item
	 *            The item to check for containment
	 * 
	 * @return True if the object is contained in the handler, false if it's not.
	 * If the object is null, return false
	 */
	public boolean containsItem(E item) {
		
		if (item == null) { return false; }
		
		return selectedItems.contains(item);
	}
	
	/**
	 * Add an item to this handler. Null items are ignored.
	 * 
	 * @param item
	 *            The item to add
	 */
	public void add(E item) {
		
		if (item == null) { return; }
		
		selectedItems.add(item);
	}
	
	/**
	 * Remove an item from this list. Contract is the same as {@link AListItemMultiSelectHandler#add(Parcelable)}
	 * 
	 * @param item
	 *            The item to remove.
	 */
	public void remove(E item) {
		
		if (item == null) { return; }
		
		selectedItems.remove(item);
	}
	
	/**
	 * Quick method for removing all elements from the backed collection.
	 */
	public void clear() {
		
		selectedItems.clear();
	}
	
	/**
	 * Return the size of the set that's currently selected.
	 * 
	 * @return The number of selected items.
	 */
	public int size() {
		
		return this.selectedItems.size();
	}
	
	/**
	 * Return true if there are no items in the handler. Uses the backing
	 * collection's size.
	 * 
	 * @return True if there is nothing in the handler, false otherwise.
	 */
	public boolean isEmpty() {
		
		return this.selectedItems.size() == 0;
	}
	
	/**
	 * Toggles the provided item of selection. If the item is already in the handler,
	 * it will be removed through {@link #remove(Parcelable)}. If not, it will be
	 * added with {@link #add(Parcelable)}.
	 * 
	 * @param item
	 *            The item to remove or add to the handler.
	 * @return True if the object was not contained and is added, false if it's removed.
	 */
	public boolean toggleSelection(E item) {
		
		boolean returnValue = false;
		
		// For a null item, containsItem returns false and add ignores it, so the method returns
		// true although nothing was added.
		if (containsItem(item)) {
			remove(item);
		} else {
			add(item);
			returnValue = true;
		}
		
		return returnValue;
	}
	
	@Override
	public int describeContents() {
		
		// The parcel holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Parcel.writeList needs a List, so the set is copied first. Element order follows the
		// HashSet's iteration order.
		dest.writeList(new ArrayList<Parcelable>(this.selectedItems));
	}
	
	/**
	 * Use the {@link Parcel} to populate the contained items.
	 * 
	 * @param in
	 *            The populated {@link Parcel} object.
	 */
	@SuppressWarnings("unchecked")
	void readFromParcel(Parcel in) {
		
		ArrayList<Parcelable> items = new ArrayList<Parcelable>();
		// Elements are unmarshalled with this class's class loader, so their classes must be
		// loadable by it.
		in.readList(items, AListItemMultiSelectHandler.class.getClassLoader());
		
		// The element type is not checked. Items are added to whatever is already selected. The
		// callback is not parceled and must be set again after restore.
		this.selectedItems.addAll((Collection<? extends E>) items);
	}
	
	/**
	 * Simple callback interface for communicating with the listeners that use
	 * this handler
	 */
	public static interface ListSelectionCallback {
		
		/**
		 * Called when the list of selected items is toggled.
		 */
		public void onToggleSelection();
		
		/**
		 * Called when the user is executing the action to perform with selected
		 * items.
		 */
		public void onConfirmAction();
	}
}

/*
 * Binds one attendee chip: a label with the attendee's readable name and a remove button that is
 * shown or hidden by a flag and forwards its click to the picker view model. Setters store a
 * value, set its dirty bit and request a rebind, and executeBindings then updates only the views
 * whose inputs changed. Bit 0x1 tracks the attendee, 0x2 the removable flag, 0x4 the view model
 * and 0x8 a full refresh from invalidateAll.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AttendeeChipLayoutBindingImpl extends AttendeeChipLayoutBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x8 before
     * any pass runs.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback28;

    public AttendeeChipLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 sizes the array that mapBindings fills with the container, label and button at
        // indices 0, 1 and 2, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AttendeeChipLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (com.pelnenix.view.StyledImageView) bindings[2]
            );
        this.chipContainer.setTag(null);
        this.chipLabel.setTag(null);
        this.removeChipButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback28 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x8 makes the next pass take every branch, because the masks 0x9,
                // 0xa and 0x8 all include it.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Each id is the one the matching setter passes to notifyPropertyChanged; any other id
        // changes nothing and returns false.
        if (45 == variableId) {
            setAttendee((com.pelnenix.bearing.client.model.Attendee) variable);
        }
        else if (53 == variableId) {
            // The value must be a non-null Boolean, because it is unboxed into the primitive
            // parameter of setIsRemovable.
            setIsRemovable((java.lang.Boolean) variable);
        }
        else if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAttendee(@Nullable com.pelnenix.bearing.client.model.Attendee Attendee) {
        this.mAttendee = Attendee;
        synchronized(this) {
            // OR keeps bits that other setters already set, so several changes made before one
            // pass are applied together.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    @Override
    public void setIsRemovable(boolean isRemovable) {
        this.mIsRemovable = isRemovable;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock means a setter that runs during this pass
        // sets a fresh bit and gets its own later pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.pelnenix.bearing.client.model.Attendee attendee = mAttendee;
        boolean isRemovable = mIsRemovable;
        com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel viewModel = mViewModel;
        java.lang.String attendeeGetUserFriendlyReadableName = null;
        int isRemovableViewVISIBLEViewGONE = 0;

        // 0x9 is the attendee bit 0x1 plus the full-refresh bit 0x8; with no attendee the label
        // text is set to null.
        if ((dirtyFlags & 0x9L) != 0) {



                    // read attendee.getUserFriendlyReadableName(200)
                    attendeeGetUserFriendlyReadableName = (((attendee) != null) ? attendee.getUserFriendlyReadableName(200) : null);
        }
        // For example, isRemovable true gives View.VISIBLE and false gives View.GONE, so a hidden
        // button takes no space in the chip.
        if ((dirtyFlags & 0xaL) != 0) {



                    // read isRemovable?View.VISIBLE:View.GONE
                    isRemovableViewVISIBLEViewGONE = ((isRemovable) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.chipLabel, attendeeGetUserFriendlyReadableName);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            this.removeChipButton.setVisibility(isRemovableViewVISIBLEViewGONE);
        }
        // The listener is attached only on a full refresh; the callback reads the fields at click
        // time, so a new attendee or view model needs no reattaching.
        if ((dirtyFlags & 0x8L) != 0) {

            this.removeChipButton.setOnClickListener(mCallback28);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // attendee
        com.pelnenix.bearing.client.model.Attendee attendee = mAttendee;
        // viewModel
        com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // With no view model the click does nothing; the attendee may still be null and is passed
        // as it is, along with the whole chip container.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.removeAttendee(chipContainer, attendee);
        }
    }
}

/*
 * Binds one attendee list row from its item view model: avatar, name, organization and job title,
 * with each text view shown or hidden by the view model's visibility rule. A tap on the row passes
 * the row's attendee to the click handler. Setters mark dirty bits (0x1 click handler, 0x2 view
 * model, 0x4 full refresh) and request a rebind, and executeBindings applies them in one pass. The
 * click handler is read only at click time, so changing it alone updates no views.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AttendeesListItemBindingImpl extends AttendeesListItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * -1 sets every bit, but the constructor's invalidateAll narrows it to 0x4 before the first
     * pass.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback32;

    public AttendeesListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root RelativeLayout and slots 1 to 4 hold the avatar, name, title and
        // organization, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AttendeesListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnenix.view.RoundedLoadableImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.pelnenix.view.StyledTextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.ccMyContactContactAvatar.setTag(null);
        this.ccMyContactContactName.setTag(null);
        this.ccMyContactOrganization.setTag(null);
        this.ccMyContactTitle.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback32 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // The ids match those the setters pass to notifyPropertyChanged; any other id is ignored
        // and reported as not set.
        if (29 == variableId) {
            setClickHandler((com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel) variable);
        }
        else if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // Only a click reads this field, so this bit alone leads to no view update in
            // executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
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
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock lets a setter called during the pass queue
        // another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel clickHandler = mClickHandler;
        com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel viewModel = mViewModel;
        com.pelnenix.bearing.client.model.Attendee viewModelAttendee = null;
        java.lang.String viewModelAttendeeName = null;
        java.lang.String attendeeJobTitle = null;
        java.lang.String attendeeAvatarUrl = null;
        java.lang.String attendeeOrganizationName = null;
        int attendeeNameVisibility = 0;
        int attendeeJobTitleVisibility = 0;
        int attendeeOrganizationVisibility = 0;

        // 0x6 joins the view-model bit 0x2 with the full-refresh bit 0x4, so a click-handler
        // change (0x1) skips all of this.
        if ((dirtyFlags & 0x6L) != 0) {
            // With no view model every string stays null and every visibility stays 0, which
            // equals View.VISIBLE, so the texts are cleared but the views stay shown.
            if (viewModel != null) {
                // read viewModel.attendee
                viewModelAttendee = viewModel.attendee;
                // read viewModel.getAttendeeName()
                viewModelAttendeeName = viewModel.getAttendeeName();
            }
            // The name comes from getAttendeeName rather than the attendee, so it is still read
            // when attendee is null, while title, avatar and organization stay null.
            if (viewModelAttendee != null) {
                // read viewModel.attendee.jobTitle
                attendeeJobTitle = viewModelAttendee.getJobTitle();
                // read viewModel.attendee.avatarUrl
                attendeeAvatarUrl = viewModelAttendee.getAvatarUrl();
                // read viewModel.attendee.organizationName
                attendeeOrganizationName = viewModelAttendee.getOrganizationName();
            }
            if (viewModel != null) {
                // The view model decides each visibility from the string alone; a null job title,
                // for instance, is passed straight in.
                attendeeNameVisibility = viewModel.getTextViewVisibility(viewModelAttendeeName);
                attendeeJobTitleVisibility = viewModel.getTextViewVisibility(attendeeJobTitle);
                attendeeOrganizationVisibility = viewModel.getTextViewVisibility(attendeeOrganizationName);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // All four views are written together even when one value changed, since either bit
            // marks the whole row stale.
            com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel.loadAvatarImage(this.ccMyContactContactAvatar, attendeeAvatarUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ccMyContactContactName, viewModelAttendeeName);
            this.ccMyContactContactName.setVisibility(attendeeNameVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ccMyContactOrganization, attendeeOrganizationName);
            this.ccMyContactOrganization.setVisibility(attendeeOrganizationVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ccMyContactTitle, attendeeJobTitle);
            this.ccMyContactTitle.setVisibility(attendeeJobTitleVisibility);
        }
        // The row listener is attached only on a full refresh and reads the fields at click time,
        // so later setter calls never need to reattach it.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback32);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // clickHandler
        com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel clickHandler = mClickHandler;
        // viewModel
        com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel viewModel = mViewModel;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        viewModelJavaLangObjectNull = (viewModel) != (null);
        // Both the handler and the view model must be present, or the tap does nothing; the
        // attendee itself may be null and is passed unchanged.
        if (clickHandlerJavaLangObjectNull) {




            if (viewModelJavaLangObjectNull) {

                clickHandler.addAttendee(viewModel.attendee);
            }
        }
    }
}

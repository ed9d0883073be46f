/*
 * Copies an AppointmentAttendeeViewModel and a last-item flag into the attendee row views. Setters
 * and the observed appointment state set bits in mDirtyFlags and request a rebind. executeBindings
 * then takes and clears those bits, reads only the values they cover, and updates only the
 * matching views. One observable field, the attendee's appointment state, is registered under
 * local id 0, so calling set on it refreshes the status text alone. Row clicks go through one
 * callback to the view model's showDetailPage, and only while the attendee has a detail URL.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.generated.callback.OnClickListener;

public class AppointmentDetailRowAttendeesBindingImpl extends AppointmentDetailRowAttendeesBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps ids of views that have no binding expression to their slot in the bindings array;
        // tagged views fill slots 1 to 6 and the root fills slot 0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image_view, 7);
        sViewsWithIds.put(R.id.default_person_initials, 8);
        sViewsWithIds.put(R.id.progress_bar, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public AppointmentDetailRowAttendeesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 10 slots, indexes 0 through 9, matching the largest index used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private AppointmentDetailRowAttendeesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[8]
            , (com.pelnenix.view.RoundedLoadableImageView) bindings[7]
            , (android.widget.ProgressBar) bindings[9]
            , (com.pelnenix.view.PersonAvatarPendingImageLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[6]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the binding tags once the views are captured.
        this.mboundView0.setTag(null);
        this.viewAppointmentAttendeeAvatarContainer.setTag(null);
        this.viewAppointmentAttendeeName.setTag(null);
        this.viewAppointmentAttendeeStatus.setTag(null);
        this.viewAppointmentAttendeeTitleAndCompany.setTag(null);
        this.viewDetailActionIcon.setTag(null);
        this.viewSessionDetailPresenterDivider.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0x8 lies in all three masks used in executeBindings (0xa, 0xd, 0xc), so
                // every block runs on the next pass.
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
            // 5 and 24 are the variable ids for isLastListItem and viewModel, matching the ids
            // passed to notifyPropertyChanged. Any other id returns false and changes nothing.
            if (5 == variableId) {
                setIsLastListItem((boolean) variable);
            }
            else if (24 == variableId) {
                setViewModel((com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setIsLastListItem(boolean IsLastListItem) {
        this.mIsLastListItem = IsLastListItem;
        synchronized(this) {
            // 0x2 is in mask 0xa only, so changing this flag re-runs just the divider visibility.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is in masks 0xd and 0xc, so a new view model re-reads the attendee, texts, click
            // state and appointment state.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the appointment state field registered through
                // updateRegistration in executeBindings.
                return onChangeViewModelAttendeeAppointmentState((androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAttendeeAppointmentState(androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> ViewModelAttendeeAppointmentState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Marks only the appointment-state bit; returning true tells the framework a
                    // rebind is needed.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a change arriving while bindings run
        // sets fresh bits and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isLastListItem = mIsLastListItem;
        java.lang.String viewModelAttendeeName = null;
        java.lang.String viewModelAttendeeAvatarUrl = null;
        java.lang.String viewModelAttendeeInitials = null;
        boolean viewModelAttendeeDetailUrlIsEmptyBooleanFalseBooleanTrue = false;
        java.lang.String viewModelAttendeeDetailUrl = null;
        int isLastListItemViewGONEViewVISIBLE = 0;
        int viewModelAttendeeDetailUrlIsEmptyViewINVISIBLEViewVISIBLE = 0;
        com.pelnenix.bearing.client.model.ScheduleItemInvitee.State viewModelAttendeeAppointmentStateGet = null;
        androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> viewModelAttendeeAppointmentState = null;
        boolean viewModelAttendeeDetailUrlIsEmpty = false;
        java.lang.String viewModelAttendeeTitleAndCompany = null;
        int viewModelAttendeeNameIsEmptyViewVISIBLEViewGONE = 0;
        com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee viewModelAttendee = null;
        com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel viewModel = mViewModel;
        int viewModelAttendeeTitleAndCompanyIsEmptyViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0xaL) != 0) {
            if((dirtyFlags & 0xaL) != 0) {
                // The bits set here are not tested again in this method; only the visibility value
                // computed below is used.
                if(isLastListItem) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read isLastListItem ? View.GONE : View.VISIBLE
                isLastListItemViewGONEViewVISIBLE = isLastListItem ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // Mask 0xd adds the appointment-state bit to the view-model bits, so a state change
        // reaches this block without reaching the 0xc text block.
        if ((dirtyFlags & 0xdL) != 0) {


                // A null view model leaves the attendee null, so every string read below stays
                // null.
                if (viewModel != null) {
                    // read viewModel.attendee
                    viewModelAttendee = viewModel.attendee;
                }
            if ((dirtyFlags & 0xcL) != 0) {

                    if (viewModelAttendee != null) {
                        // read viewModel.attendee.name
                        viewModelAttendeeName = viewModelAttendee.getName();
                        // read viewModel.attendee.initials
                        viewModelAttendeeInitials = viewModelAttendee.getInitials();
                        // read viewModel.attendee.avatarUrl
                        viewModelAttendeeAvatarUrl = viewModelAttendee.getAvatarUrl();
                        // read viewModel.attendee.detailUrl
                        viewModelAttendeeDetailUrl = viewModelAttendee.getDetailUrl();
                        // read viewModel.attendee.titleAndCompany
                        viewModelAttendeeTitleAndCompany = viewModelAttendee.getTitleAndCompany();
                    }


                    // The visibility values keep their default 0 when the view model is null, and
                    // 0 is View.VISIBLE.
                    if (viewModel != null) {
                        // read viewModel.getTextViewVisibility(viewModel.attendee.name)
                        viewModelAttendeeNameIsEmptyViewVISIBLEViewGONE = viewModel.getTextViewVisibility(viewModelAttendeeName);
                        // read viewModel.getTextViewVisibility(viewModel.attendee.titleAndCompany)
                        viewModelAttendeeTitleAndCompanyIsEmptyViewVISIBLEViewGONE = viewModel.getTextViewVisibility(viewModelAttendeeTitleAndCompany);
                    }
                    // read TextUtils.isEmpty(viewModel.attendee.detailUrl)
                    viewModelAttendeeDetailUrlIsEmpty = android.text.TextUtils.isEmpty(viewModelAttendeeDetailUrl);
                if((dirtyFlags & 0xcL) != 0) {
                    if(viewModelAttendeeDetailUrlIsEmpty) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read TextUtils.isEmpty(viewModel.attendee.detailUrl) ? false : true
                    viewModelAttendeeDetailUrlIsEmptyBooleanFalseBooleanTrue = !viewModelAttendeeDetailUrlIsEmpty;
                    // read TextUtils.isEmpty(viewModel.attendee.detailUrl) ? View.INVISIBLE : View.VISIBLE
                    viewModelAttendeeDetailUrlIsEmptyViewINVISIBLEViewVISIBLE = viewModelAttendeeDetailUrlIsEmpty ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
            }

                if (viewModelAttendee != null) {
                    // read viewModel.attendee.appointmentState
                    viewModelAttendeeAppointmentState = viewModelAttendee.appointmentState;
                }
            // Moves the change listener to the current state field; passing null drops the old
            // registration without adding a new one.
            updateRegistration(0, viewModelAttendeeAppointmentState);


                // The state is read even when only bit 0x1 is set, so a state change refreshes the
                // status text.
                if (viewModelAttendeeAppointmentState != null) {
                    // read viewModel.attendee.appointmentState.get()
                    viewModelAttendeeAppointmentStateGet = viewModelAttendeeAppointmentState.get();
                }
        }

        if ((dirtyFlags & 0xaL) != 0) {

            this.viewSessionDetailPresenterDivider.setVisibility(isLastListItemViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel.loadAppointmentState(this.viewAppointmentAttendeeStatus, viewModelAttendeeAppointmentStateGet);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // The third argument makes the row clickable only when a detail URL exists.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.mboundView0, mCallback2, viewModelAttendeeDetailUrlIsEmptyBooleanFalseBooleanTrue);
            com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel.loadAvatarImage(this.viewAppointmentAttendeeAvatarContainer, viewModelAttendeeAvatarUrl, viewModelAttendeeInitials);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentAttendeeName, viewModelAttendeeName);
            this.viewAppointmentAttendeeName.setVisibility(viewModelAttendeeNameIsEmptyViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentAttendeeTitleAndCompany, viewModelAttendeeTitleAndCompany);
            this.viewAppointmentAttendeeTitleAndCompany.setVisibility(viewModelAttendeeTitleAndCompanyIsEmptyViewVISIBLEViewGONE);
            // INVISIBLE rather than GONE keeps the icon's space in the layout when there is no
            // URL.
            this.viewDetailActionIcon.setVisibility(viewModelAttendeeDetailUrlIsEmptyViewINVISIBLEViewVISIBLE);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.showDetailPage(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.attendee.appointmentState
        flag 1 (0x2L): isLastListItem
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): TextUtils.isEmpty(viewModel.attendee.detailUrl) ? false : true
        flag 5 (0x20L): TextUtils.isEmpty(viewModel.attendee.detailUrl) ? false : true
        flag 6 (0x40L): isLastListItem ? View.GONE : View.VISIBLE
        flag 7 (0x80L): isLastListItem ? View.GONE : View.VISIBLE
        flag 8 (0x100L): TextUtils.isEmpty(viewModel.attendee.detailUrl) ? View.INVISIBLE : View.VISIBLE
        flag 9 (0x200L): TextUtils.isEmpty(viewModel.attendee.detailUrl) ? View.INVISIBLE : View.VISIBLE
    flag mapping end*/
}

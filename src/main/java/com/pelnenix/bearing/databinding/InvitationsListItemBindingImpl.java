/*
 * Fills an invitation row from an InvitationsListItemViewModel and routes its three clicks back to
 * that model. setViewModel, a change in the appointment's observable state and invalidateAll each
 * set one bit in mDirtyFlags and request a rebind. executeBindings then reads the model, writes
 * only the views tied to the bits that are set, and re-registers the state observable. Clicks on
 * the row, the left button and the right button reach _internalCallbackOnClick through
 * OnClickListener objects given source ids 1, 2 and 3. Those objects read the current model at
 * click time.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InvitationsListItemBindingImpl extends InvitationsListItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback56;
    /**
     * The three listeners differ only in the source id passed at construction: 1 for the row root,
     * 2 for the left button and 3 for the right button. That id is how _internalCallbackOnClick
     * tells them apart.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback55;
    @Nullable
    private final android.view.View.OnClickListener mCallback57;

    public InvitationsListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots are mapped: slot 0 is the RelativeLayout root and slots 1 to 5 are the tagged
        // children; sViewsWithIds is null because no view is looked up by id alone.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private InvitationsListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves the one observable slot used for the appointment
        // state. The order of casts pairs slot 1 with the appointment name, 2 with the date, 3
        // with the requester name, 4 with the left button and 5 with the right button.
        super(bindingComponent, root, 1
            , (com.pelnenix.view.StyledMaterialButton) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (com.pelnenix.view.StyledMaterialButton) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clearing the tags removes the markers mapBindings used to locate these views.
        this.invitationLeftButton.setTag(null);
        this.invitationRequesterName.setTag(null);
        this.invitationRightButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewAppointmentDate.setTag(null);
        this.viewAppointmentName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback56 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        mCallback55 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        mCallback57 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 3);
        // The listeners are created before this call, so the first binding pass, which attaches
        // them, finds them set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit; it alone selects listener attachment in
                // executeBindings, and it also passes the 0x6 and 0x7 checks, so every other view
                // is written too.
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
        // 24 is the id of the viewModel variable
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 covers every view that reads the model, including the three texts that
            // change only through this setter or a full refresh.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the appointment state registered in executeBindings; no other
                // local field exists, so any other id returns false.
                return onChangeViewModelAppointmentAppointmentState((androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAppointmentAppointmentState(androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> ViewModelAppointmentAppointmentState, int fieldId) {
        // 0 means the whole field changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the base class this change needs a rebind, which then runs with
            // bit 0x1 set.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelReadableAppointmentDateTime = null;
        com.pelnenix.bearing.client.eventguide.detail.model.Appointment viewModelAppointment = null;
        androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> viewModelAppointmentAppointmentState = null;
        int viewModelLeftButtonVisibility = 0;
        int viewModelRightButtonText = 0;
        java.lang.String viewModelAppointmentRequestersName = null;
        java.lang.String viewModelAppointmentName = null;
        com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel viewModel = mViewModel;

        // On a state-only change (flags 0x1), the pass still reads the appointment, left button
        // visibility and right button text. It skips the date, requester name and appointment
        // name, which keep their last written values.
        if ((dirtyFlags & 0x7L) != 0) {


                if ((dirtyFlags & 0x6L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getReadableAppointmentDateTime()
                        viewModelReadableAppointmentDateTime = viewModel.getReadableAppointmentDateTime();
                        // read viewModel.appointmentRequestersName
                        viewModelAppointmentRequestersName = viewModel.getAppointmentRequestersName();
                    }
                }


                // These reads sit outside the 0x6 check, so a change of the appointment state
                // alone also refreshes the left button visibility and the right button text.
                if (viewModel != null) {
                    // read viewModel.appointment
                    viewModelAppointment = viewModel.appointment;
                    // read viewModel.leftButtonVisibility
                    viewModelLeftButtonVisibility = viewModel.getLeftButtonVisibility();
                    // read viewModel.rightButtonText
                    viewModelRightButtonText = viewModel.getRightButtonText();
                }


                if ((dirtyFlags & 0x6L) != 0) {
                    if (viewModelAppointment != null) {
                        // read viewModel.appointment.name
                        viewModelAppointmentName = viewModelAppointment.getName();
                    }
                }


                // The state field is fetched whenever a model and appointment exist, so the
                // registration below always follows the field object the appointment currently
                // holds.
                if (viewModelAppointment != null) {
                    // read viewModel.appointment.appointmentState
                    viewModelAppointmentAppointmentState = viewModelAppointment.appointmentState;
                }
            // Registers the current field as local field 0, so its changes arrive in onFieldChange
            // with that id; with no model or no appointment the value passed is null.
            updateRegistration(0, viewModelAppointmentAppointmentState);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // View.VISIBLE is 0, so the default left in place when the model is null shows the
            // left button.
            this.invitationLeftButton.setVisibility(viewModelLeftButtonVisibility);
            this.invitationRightButton.setText(viewModelRightButtonText);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Listeners are attached only on a full refresh because the same three objects are
            // reused; each one resolves the model when clicked.
            this.invitationLeftButton.setOnClickListener(mCallback56);
            this.invitationRightButton.setOnClickListener(mCallback57);
            this.mboundView0.setOnClickListener(mCallback55);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.invitationRequesterName, viewModelAppointmentRequestersName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentDate, viewModelReadableAppointmentDateTime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentName, viewModelAppointmentName);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The model is read once into a local, so a concurrent setViewModel cannot swap it between
        // the null check and the call.
        com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        switch(sourceId) {
            // Source 2 is the left button and calls acceptAppointment with the root view's
            // Context; a null model makes the click do nothing.
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.acceptAppointment(getRoot().getContext());
                }
                break;
            }
            // Source 1 is the whole row, which opens the detail page through the model.
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.navigateToDetailPage(getRoot().getContext());
                }
                break;
            }
            // Source 3 is the right button, whose label comes from getRightButtonText during
            // binding.
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.rightButtonAction(getRoot().getContext());
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds an appointment's main section (name, date, location and an accept/decline pair) to an
 * AppointmentDetailMainSectionViewModel through Android data binding. A call to setViewModel, or a
 * change to the appointment's observable state, sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits under the lock and refreshes only the views
 * that depend on them. Bit 0x1 means the state changed, 0x2 a new view model and 0x4 a full
 * invalidation. Clicks on the two buttons reach _internalCallbackOnClick through the
 * OnClickListener wrappers, which act on the view model current at click time.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class ViewAppointmentDetailMainSectionBindingImpl extends ViewAppointmentDetailMainSectionBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The location icon has no binding expression, so it is mapped by its id into slot 8 of
        // the bindings array that mapBindings fills.
        sViewsWithIds.put(R.id.view_appointment_location_icon, 8);
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public ViewAppointmentDetailMainSectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: indices 0 to 7 hold the tagged views and index 8 comes from the id map
        // above; the private constructor unpacks the array into the base class fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ViewAppointmentDetailMainSectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields: only slot 0, the appointment's state field
        // registered in executeBindings.
        super(bindingComponent, root, 1
            , (com.pelnenix.view.StyledMaterialButton) bindings[6]
            , (com.pelnenix.view.BoundedLinearLayout) bindings[5]
            , (com.pelnenix.view.StyledMaterialButton) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.pelnenix.view.StyledImageView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Bound views carry layout tags so mapBindings can find them; once they are held in
        // fields, each tag is reset to null.
        this.acceptButton.setTag(null);
        this.appointmentStatusContainer.setTag(null);
        this.declineButton.setTag(null);
        this.viewAppointmentDate.setTag(null);
        this.viewAppointmentLocation.setTag(null);
        this.viewAppointmentLocationContainer.setTag(null);
        this.viewAppointmentName.setTag(null);
        this.viewPersonDetailMainSection.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view.
        setRootTag(root);
        // listeners
        mCallback4 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Sets only bit 0x4, which passes every mask in executeBindings, so the first pass fills
        // all views and attaches both click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: bit 0x4 alone already selects every branch, so
                // earlier bits need not be kept.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one set by a change that arrived during the
            // last executeBindings.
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
            setViewModel((com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel ViewModel) {
        // The view model itself is not registered for observation; only its appointment's state
        // field is, through updateRegistration in executeBindings. Bit 0x2 makes the next pass
        // re-read every value derived from the view model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only one: the ObservableField holding the appointment state.
        switch (localFieldId) {
            case 0 :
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
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags under the lock means a change that lands during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelReadableAppointmentDateTimeJavaLangStringViewMode = null;
        com.pelnenix.bearing.client.eventguide.detail.model.Appointment viewModelAppointment = null;
        androidx.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> viewModelAppointmentAppointmentState = null;
        com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel viewModel = mViewModel;
        boolean appointmentIsDeclined = false;
        boolean appointmentIsAccepted = false;
        boolean declineButtonEnabled = false;
        java.lang.String declineButtonLabel = null;
        boolean acceptButtonEnabled = false;
        java.lang.String acceptButtonLabel = null;
        int ccAppointmentButtonsVisibilityViewModelAppointmentIsMandatoryViewGoneViewVisible = 0;
        boolean javaLangStringViewModelAppointmentLocationEmpty = false;
        int ccAppointmentLocationContainerVisibilityJavaLangStringViewModelAppointmentLocationEmptyViewGoneViewVisible = 0;
        com.pelnenix.bearing.client.model.ScheduleItemInvitee.State viewModelAppointmentAppointmentStateJavaLangObjectNull = null;
        java.lang.String viewModelAppointmentName = null;
        boolean viewModelAppointmentIsMandatory = false;
        boolean appointmentIsMandatory = false;
        java.lang.String viewModelAppointmentLocation = null;
        int ccAppointmentAppointmentStatusVisibilityViewModelAppointmentIsMandatoryViewGoneViewVisible = 0;

        if ((dirtyFlags & 0x7L) != 0) {


                // The date string needs a new view model or a full invalidation; a state-only
                // change (0x1) skips it.
                if ((dirtyFlags & 0x6L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getReadableAppointmentDateTime()
                        viewModelReadableAppointmentDateTimeJavaLangStringViewMode = viewModel.getReadableAppointmentDateTime();
                    }
                }


                // Read on every pass, including a state-only one, because the state field below is
                // reached through the appointment.
                if (viewModel != null) {
                    // read viewModel.appointment
                    viewModelAppointment = viewModel.appointment;
                }


                if ((dirtyFlags & 0x6L) != 0) {
                    // With a null view model or appointment, these keep their defaults: null
                    // strings and isMandatory false.
                    if (viewModelAppointment != null) {
                        // read viewModel.appointment.location
                        viewModelAppointmentLocation = viewModelAppointment.getLocation();
                        // read viewModel.appointment.name
                        viewModelAppointmentName = viewModelAppointment.getName();
                        // read viewModel.appointment.isMandatory
                        viewModelAppointmentIsMandatory = viewModelAppointment.isMandatory();
                        // read viewModel.appointment.isMandatory()
                        appointmentIsMandatory = viewModelAppointment.isMandatory();
                    }
                    if((dirtyFlags & 0x6L) != 0) {
                        if(viewModelAppointmentIsMandatory) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }
                    if((dirtyFlags & 0x6L) != 0) {
                        if(appointmentIsMandatory) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                    }


                    // read TextUtils.isEmpty(viewModel.appointment.location)
                    javaLangStringViewModelAppointmentLocationEmpty = android.text.TextUtils.isEmpty(viewModelAppointmentLocation);
                    // read viewModel.appointment.isMandatory() ? View.GONE : View.VISIBLE
                    ccAppointmentButtonsVisibilityViewModelAppointmentIsMandatoryViewGoneViewVisible = ((viewModelAppointmentIsMandatory) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read ccAppointmentAppointmentStatusVisibilityViewModelAppointmentIsMandatoryViewGoneViewVisible
                    ccAppointmentAppointmentStatusVisibilityViewModelAppointmentIsMandatoryViewGoneViewVisible = ((appointmentIsMandatory) ? (android.view.View.GONE) : (android.view.View.VISIBLE));


                    if ((dirtyFlags & 0x6L) != 0) {
                        if(javaLangStringViewModelAppointmentLocationEmpty) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                    }


                    // read ccAppointmentLocationContainerVisibilityJavaLangStringViewModelAppointmentLocationEmptyViewGoneViewVisible
                    ccAppointmentLocationContainerVisibilityJavaLangStringViewModelAppointmentLocationEmptyViewGoneViewVisible = ((javaLangStringViewModelAppointmentLocationEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }


                // updateRegistration points observation slot 0 at the current appointment's state
                // field. Passing null when there is no appointment drops the earlier listener, so
                // an old field no longer drives this binding after the view model is replaced.
                if (viewModelAppointment != null) {
                    // read viewModel.appointment.appointmentState
                    viewModelAppointmentAppointmentState = viewModelAppointment.appointmentState;
                }
            updateRegistration(0, viewModelAppointmentAppointmentState);


                // A null field or a null value leaves both comparisons below false, so both
                // buttons stay enabled with their action labels.
                if (viewModelAppointmentAppointmentState != null) {
                    // read viewModel.appointment.appointmentState.get()
                    viewModelAppointmentAppointmentStateJavaLangObjectNull = viewModelAppointmentAppointmentState.get();
                }


                // read viewModel.appointment.appointmentState.get() == com.pelnenix.bearing.client.model.ScheduleItemInvitee.State.DECLINED
                appointmentIsDeclined = (viewModelAppointmentAppointmentStateJavaLangObjectNull) == (com.pelnenix.bearing.client.model.ScheduleItemInvitee.State.DECLINED);
                // read viewModel.appointment.appointmentState.get() == com.pelnenix.bearing.client.model.ScheduleItemInvitee.State.ACCEPTED
                appointmentIsAccepted = (viewModelAppointmentAppointmentStateJavaLangObjectNull) == (com.pelnenix.bearing.client.model.ScheduleItemInvitee.State.ACCEPTED);
            if ((dirtyFlags & 0x7L) != 0) {
                if(appointmentIsDeclined) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if(appointmentIsAccepted) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x8000L;
                }
            }


                // Example: with state ACCEPTED, appointmentIsAccepted is true, so the accept
                // button is disabled and shows universal_accepted, while decline stays enabled
                // with schedule_schedule_item_decline_button. DECLINED is the mirror case.
                declineButtonEnabled = ((appointmentIsDeclined) ? (false) : (true));
                declineButtonLabel = ((appointmentIsDeclined) ? (declineButton.getResources().getString(R.string.universal_declined)) : (declineButton.getResources().getString(R.string.schedule_schedule_item_decline_button)));
                acceptButtonEnabled = ((appointmentIsAccepted) ? (false) : (true));
                acceptButtonLabel = ((appointmentIsAccepted) ? (acceptButton.getResources().getString(R.string.universal_accepted)) : (acceptButton.getResources().getString(R.string.schedule_schedule_item_accept_button)));
        }
        // Labels and enabled states depend on the state field, so they are applied when any of the
        // three bits is set.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.acceptButton,
                acceptButtonLabel);
            this.acceptButton.setEnabled(acceptButtonEnabled);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.declineButton,
                declineButtonLabel);
            this.declineButton.setEnabled(declineButtonEnabled);
        }
        // Texts and visibilities use only view-model data, so a state change alone leaves them
        // unchanged.
        if ((dirtyFlags & 0x6L) != 0) {

            this.acceptButton.setVisibility(ccAppointmentButtonsVisibilityViewModelAppointmentIsMandatoryViewGoneViewVisible);
            this.appointmentStatusContainer.setVisibility(ccAppointmentAppointmentStatusVisibilityViewModelAppointmentIsMandatoryViewGoneViewVisible);
            this.declineButton.setVisibility(ccAppointmentButtonsVisibilityViewModelAppointmentIsMandatoryViewGoneViewVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentDate, viewModelReadableAppointmentDateTimeJavaLangStringViewMode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentLocation, viewModelAppointmentLocation);
            this.viewAppointmentLocationContainer.setVisibility(ccAppointmentLocationContainerVisibilityJavaLangStringViewModelAppointmentLocationEmptyViewGoneViewVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentName, viewModelAppointmentName);
        }
        // The listeners stay the same for this binding's lifetime, so they are attached only on a
        // full invalidation; they look up the view model when clicked.
        if ((dirtyFlags & 0x4L) != 0) {

            this.acceptButton.setOnClickListener(mCallback3);
            this.declineButton.setOnClickListener(mCallback4);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Read at click time, so after setViewModel the same listeners act on the new view model;
        // with a null view model a click does nothing.
        com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        switch(sourceId) {
            // Id 2 comes from mCallback4, the decline button's wrapper.
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.declineAppointment(getRoot().getContext());
                }
                break;
            }
            // Id 1 comes from mCallback3, the accept button's wrapper.
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.acceptAppointment(getRoot().getContext());
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

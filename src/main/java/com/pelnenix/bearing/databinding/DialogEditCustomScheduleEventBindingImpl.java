/*
 * Connects the custom-schedule-event dialog to an EditCustomScheduleItemViewModel. It copies the
 * view model's text, dates, times, invitees, reminder spinner data and text watchers into the
 * views, and sends clicks on six views back to view-model actions. setViewModel and onFieldChange
 * only set bits in mDirtyFlags and request a rebind. executeBindings later takes a snapshot of
 * those bits, clears them and updates only the views whose masks match. Bit 0x800 forces a full
 * refresh and is part of every mask, so invalidateAll redraws everything and also attaches the
 * click listeners.
 */
package com.pelnenix.bearing.databinding;

import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledLinearLayout;
import com.pelnenix.view.StyledMaterialButton;
import com.pelnenix.view.StyledTextView;
import com.google.android.material.textfield.TextInputEditText;

public class DialogEditCustomScheduleEventBindingImpl extends DialogEditCustomScheduleEventBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    /**
     * Left null, so mapBindings is told that this layout has no included sub-layouts to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Puts views that have no binding expression into fixed slots 17–29 of the array that
     * mapBindings fills. Each slot number must match the cast at the same index in the private
     * constructor; for example, slot 17 becomes the ScrollView argument and slot 29 the reminder
     * header text.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.dialog_my_schedule_custom_event_body, 17);
        sViewsWithIds.put(R.id.my_schedule_start_date_time, 18);
        sViewsWithIds.put(R.id.my_schedule_start_date_arrow, 19);
        sViewsWithIds.put(R.id.my_schedule_start_time_arrow, 20);
        sViewsWithIds.put(R.id.my_schedule_end_date_time, 21);
        sViewsWithIds.put(R.id.my_schedule_end_date_arrow, 22);
        sViewsWithIds.put(R.id.my_schedule_end_time_arrow, 23);
        sViewsWithIds.put(R.id.my_schedule_event_attendees_icon, 24);
        sViewsWithIds.put(R.id.my_schedule_event_add_invitees_subcontainer, 25);
        sViewsWithIds.put(R.id.my_schedule_event_add_invitees_title, 26);
        sViewsWithIds.put(R.id.my_schedule_event_invitees_list, 27);
        sViewsWithIds.put(R.id.my_schedule_event_alert_icon, 28);
        sViewsWithIds.put(R.id.my_schedule_event_reminder_header, 29);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView5;
    /**
     * This view (slot 9) and mboundView5 (slot 5) have no field in the base binding, so they are
     * kept here. executeBindings gives slot 5 the start-time click callback (id 2) and slot 9 the
     * end-time click callback (id 4).
     */
    @NonNull
    private final RelativeLayout mboundView9;
    // values
    private TextWatcher mOldViewModelDescriptionWatcher;
    /**
     * Holds the watchers installed on the previous full pass. They are passed as the old value to
     * setTextChangedListener on the next pass and are null until the first pass that has a view
     * model.
     */
    private TextWatcher mOldViewModelLocationWatcher;
    private TextWatcher mOldViewModelTitleWatcher;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback25;
    /**
     * Click listeners created once in the constructor. Each carries a source id from 1 to 6 that
     * _internalCallbackOnClick switches on. They are final, so each full refresh attaches the same
     * instances.
     */
    @Nullable
    private final View.OnClickListener mCallback26;
    @Nullable
    private final View.OnClickListener mCallback23;
    @Nullable
    private final View.OnClickListener mCallback24;
    @Nullable
    private final View.OnClickListener mCallback21;
    @Nullable
    private final View.OnClickListener mCallback22;

    public DialogEditCustomScheduleEventBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 30 covers slots 0–29, the highest being 29 in sViewsWithIds. A layout
        // with more bound views would need a larger count here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private DialogEditCustomScheduleEventBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields: only the view model is registered, as local
        // field 0 in onFieldChange. The argument order must match the base constructor, or views
        // would be cast into the wrong fields.
        super(bindingComponent, root, 1
            , (ScrollView) bindings[17]
            , (StyledMaterialButton) bindings[16]
            , (TextInputEditText) bindings[11]
            , (TextInputEditText) bindings[2]
            , (TextInputEditText) bindings[1]
            , (StyledLinearLayout) bindings[0]
            , (StyledImageView) bindings[22]
            , (LinearLayout) bindings[21]
            , (RelativeLayout) bindings[7]
            , (StyledImageView) bindings[23]
            , (StyledImageView) bindings[14]
            , (RelativeLayout) bindings[12]
            , (LinearLayout) bindings[25]
            , (StyledTextView) bindings[26]
            , (StyledImageView) bindings[28]
            , (StyledImageView) bindings[24]
            , (StyledTextView) bindings[8]
            , (StyledTextView) bindings[10]
            , (StyledTextView) bindings[13]
            , (LinearLayout) bindings[27]
            , (StyledTextView) bindings[29]
            , (Spinner) bindings[15]
            , (StyledTextView) bindings[4]
            , (RelativeLayout) bindings[3]
            , (StyledTextView) bindings[6]
            , (StyledImageView) bindings[19]
            , (LinearLayout) bindings[18]
            , (StyledImageView) bindings[20]
            );
        // Tags are cleared on every view that has a binding expression once mapBindings has placed
        // it in its slot.
        this.dialogMyScheduleCustomEventButtonSubmit.setTag(null);
        this.dialogMyScheduleEventDescription.setTag(null);
        this.dialogMyScheduleEventLocation.setTag(null);
        this.dialogMyScheduleEventName.setTag(null);
        this.layoutDialogEditCustomScheduleItem.setTag(null);
        this.mboundView5 = (RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView9 = (RelativeLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.myScheduleEndDateTimeAggregate.setTag(null);
        this.myScheduleEventAddInvitees.setTag(null);
        this.myScheduleEventAddInviteesSection.setTag(null);
        this.myScheduleEventEndDate.setTag(null);
        this.myScheduleEventEndTime.setTag(null);
        this.myScheduleEventInvitees.setTag(null);
        this.myScheduleEventReminderTime.setTag(null);
        this.myScheduleEventStartDate.setTag(null);
        this.myScheduleEventStartDateLayout.setTag(null);
        this.myScheduleEventStartTime.setTag(null);
        setRootTag(root);
        // listeners
        mCallback25 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 5);
        mCallback26 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 6);
        mCallback23 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 3);
        mCallback24 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 4);
        // Meaning of the source ids: 1 and 2 open the start date and start time pickers, 3 and 4
        // open the end date and end time pickers, 5 adds invitees and 6 saves.
        mCallback21 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        mCallback22 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        // Runs after the listeners are created because the first executeBindings, with bit 0x800
        // set, attaches them. Without this call the views would stay empty until a view model was
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, which drops any pending bits. Nothing is lost,
                // because every mask in executeBindings includes 0x800, so every view is refreshed
                // anyway.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that every writer uses. Any set bit, including a
        // bare 0x800 right after construction, counts as pending.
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
        // Only variable id 24 is accepted. Any other id leaves the binding unchanged and returns
        // false, so the caller can tell that this layout does not use that variable.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel ViewModel) {
        // Moves the observation for local field 0 to the new object, so that object's change
        // notifications reach onFieldChange. The field is then stored, and bit 0x1 is set before
        // the rebind is requested.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 appears in every view-model mask, so a new view model refreshes every
            // dependent view in the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is ever registered, so any other id is reported as unhandled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel ViewModel, int fieldId) {
        // Each known property id sets one dirty bit and returns true so that a rebind follows; an
        // unknown id returns false and nothing is redrawn. Id 0 signals a whole-object change and
        // sets 0x1, which matches every view-model mask.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Worked example: id 33 sets 0x2. In executeBindings, 0x2 matches only the mask 0x803, so
        // the next pass re-reads getTitle and sets the text of the name field alone.
        if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // Bit 0x40 matches only the mask 0x841, so only the end-time text is recomputed.
        if (fieldId == 52) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 37) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // Bit 0x100 triggers only the spinner setAdapter call, and bit 0x200 (id 40 below)
        // triggers only setSelection. This lets the selection change without the adapter being
        // replaced.
        if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == 40) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // Bit 0x400 is covered only by the mask 0xc01, so this change recomputes only the submit
        // button label.
        if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the flags and clears them under the lock. A change that arrives while views are
        // being updated then sets fresh bits for the next pass instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when the view model is null: null text,
        // reminder selection 0, a null adapter and listener, and the attendees section GONE.
        String viewModelGetEndDate = null;
        String viewModelSaveButtonText = null;
        int viewModelReminderSelection = 0;
        String viewModelStartDate = null;
        String viewModelGetLocation = null;
        String viewModelEndTime = null;
        boolean viewModelShowAttendeesSection = false;
        String viewModelDescription = null;
        AdapterView.OnItemSelectedListener viewModelReminderListener = null;
        String viewModelGetTitle = null;
        String viewModelStartTime = null;
        TextWatcher viewModelDescriptionWatcher = null;
        boolean viewModelIsNewScheduleItem = false;
        TextWatcher viewModelLocationWatcher = null;
        TextWatcher viewModelTitleWatcher = null;
        EditCustomScheduleItemViewModel viewModel = mViewModel;
        SpinnerAdapter viewModelReminderAdapter = null;
        String viewModelGetInvitees = null;
        int viewModelShowAttendeesSectionViewVISIBLEViewGONE = 0;

        // 0xfff covers bits 0 to 11. When none of them is set, no getter is called at all.
        if ((dirtyFlags & 0xfffL) != 0) {

            // Each block re-reads one getter when its own property bit, the view-model bit 0x1 or
            // the full-refresh bit 0x800 is set. For example, 0x821 is 0x800 | 0x20 | 0x1 for the
            // end date.
            if ((dirtyFlags & 0x821L) != 0) {
                if (viewModel != null) {
                    viewModelGetEndDate = viewModel.getEndDate();
                }
            }
            if ((dirtyFlags & 0x881L) != 0) {
                if (viewModel != null) {
                    viewModelGetInvitees = viewModel.getInvitees();
                }
            }
            // The label is the universal_create string when isNewScheduleItem is true. It is
            // universal_save when that is false, including when the view model is null, and is
            // resolved through the submit button's resources.
            if ((dirtyFlags & 0xc01L) != 0) {
                // read viewModel.isNewScheduleItem
                if (viewModel != null) {
                    viewModelIsNewScheduleItem = viewModel.isNewScheduleItem();
                }
                if((dirtyFlags & 0xc01L) != 0) {
                    if(viewModelIsNewScheduleItem) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }

                // read viewModel.isNewScheduleItem ? @string/universal_create : @string/universal_save
                viewModelSaveButtonText = ((viewModelIsNewScheduleItem) ? (dialogMyScheduleCustomEventButtonSubmit.getResources().getString(R.string.universal_create)) : (dialogMyScheduleCustomEventButtonSubmit.getResources().getString(R.string.universal_save)));
            }
            // 0x801 contains no property bit. The watchers, reminder listener, description and
            // attendees flag are therefore read again only when a new view model is set, a
            // whole-object change occurs or a full refresh runs; a single-property notification
            // does not reach them.
            if ((dirtyFlags & 0x801L) != 0) {
                if (viewModel != null) {
                    viewModelTitleWatcher = viewModel.getTitleWatcher();
                    viewModelReminderListener = viewModel.getReminderListener();
                    viewModelDescriptionWatcher = viewModel.getDescriptionWatcher();
                    // read viewModel.showAttendeesSection
                    viewModelShowAttendeesSection = viewModel.showAttendeesSection();
                    viewModelDescription = viewModel.getDescription();
                    viewModelLocationWatcher = viewModel.getLocationWatcher();
                }
                if((dirtyFlags & 0x801L) != 0) {
                    if(viewModelShowAttendeesSection) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }

                // read viewModel.showAttendeesSection ? View.VISIBLE : View.GONE
                viewModelShowAttendeesSectionViewVISIBLEViewGONE = ((viewModelShowAttendeesSection) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x809L) != 0) {
                if (viewModel != null) {
                    viewModelStartDate = viewModel.getStartDate();
                }
            }
            if ((dirtyFlags & 0x803L) != 0) {
                if (viewModel != null) {
                    viewModelGetTitle = viewModel.getTitle();
                }
            }
            if ((dirtyFlags & 0x811L) != 0) {
                if (viewModel != null) {
                    viewModelStartTime = viewModel.getStartTime();
                }
            }
            if ((dirtyFlags & 0x841L) != 0) {
                if (viewModel != null) {
                    viewModelEndTime = viewModel.getEndTime();
                }
            }
            if ((dirtyFlags & 0x901L) != 0) {
                if (viewModel != null) {
                    viewModelReminderAdapter = viewModel.getReminderAdapter();
                }
            }
            if ((dirtyFlags & 0xa01L) != 0) {
                if (viewModel != null) {
                    viewModelReminderSelection = viewModel.getReminderSelection();
                }
            }
            if ((dirtyFlags & 0x805L) != 0) {
                if (viewModel != null) {
                    viewModelGetLocation = viewModel.getLocation();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x800L) != 0) {
            // These listeners are attached only on a full refresh. They stay correct when the view
            // model is replaced because each callback reads mViewModel at click time.
            this.dialogMyScheduleCustomEventButtonSubmit.setOnClickListener(mCallback26);
            this.mboundView5.setOnClickListener(mCallback22);
            this.mboundView9.setOnClickListener(mCallback24);
            this.myScheduleEndDateTimeAggregate.setOnClickListener(mCallback23);
            this.myScheduleEventAddInvitees.setOnClickListener(mCallback25);
            this.myScheduleEventStartDateLayout.setOnClickListener(mCallback21);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            // Runs when the view model, its isNewScheduleItem property or a full refresh is
            // marked, so the label can switch between create and save.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogMyScheduleCustomEventButtonSubmit, viewModelSaveButtonText);
        }
        if ((dirtyFlags & 0x801L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogMyScheduleEventDescription, viewModelDescription);
            // Each text field receives both the previous and the new watcher. The previous ones
            // come from the fields updated at the end of this method.
            com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.setTextChangedListener(this.dialogMyScheduleEventDescription, mOldViewModelDescriptionWatcher, viewModelDescriptionWatcher);
            com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.setTextChangedListener(this.dialogMyScheduleEventLocation, mOldViewModelLocationWatcher, viewModelLocationWatcher);
            com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.setTextChangedListener(this.dialogMyScheduleEventName, mOldViewModelTitleWatcher, viewModelTitleWatcher);
            // GONE takes the invitee section out of the layout entirely rather than leaving an
            // empty gap.
            this.myScheduleEventAddInviteesSection.setVisibility(viewModelShowAttendeesSectionViewVISIBLEViewGONE);
            this.myScheduleEventReminderTime.setOnItemSelectedListener(viewModelReminderListener);
        }
        if ((dirtyFlags & 0x805L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogMyScheduleEventLocation, viewModelGetLocation);
        }
        if ((dirtyFlags & 0x803L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogMyScheduleEventName, viewModelGetTitle);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventEndDate, viewModelGetEndDate);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventEndTime, viewModelEndTime);
        }
        if ((dirtyFlags & 0x881L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventInvitees, viewModelGetInvitees);
        }
        if ((dirtyFlags & 0x901L) != 0) {
            // This step comes before setSelection, so when both bits are set the selection index
            // is applied to the new adapter's items.
            this.myScheduleEventReminderTime.setAdapter(viewModelReminderAdapter);
        }
        if ((dirtyFlags & 0xa01L) != 0) {
            // On a null view model this receives the default 0, which selects the first adapter
            // item.
            this.myScheduleEventReminderTime.setSelection(viewModelReminderSelection);
        }
        if ((dirtyFlags & 0x809L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventStartDate, viewModelStartDate);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myScheduleEventStartTime, viewModelStartTime);
        }
        // Must run after the setTextChangedListener calls above, so that those calls still see the
        // watchers from the previous pass as the old values.
        if ((dirtyFlags & 0x801L) != 0) {
            // remember the watchers so they can be detached on the next rebind
            mOldViewModelDescriptionWatcher = viewModelDescriptionWatcher;
            mOldViewModelLocationWatcher = viewModelLocationWatcher;
            mOldViewModelTitleWatcher = viewModelTitleWatcher;
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case copies mViewModel into a local once and does nothing when it is null, so a
        // click that arrives before setViewModel is ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;
                // viewModel.getStartDateTime()
                java.util.Date viewModelGetStartDateTime = null;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // The start Date is read at click time and passed with DATE_START and the
                    // clicked view, so the picker receives the current value rather than the one
                    // from the last bind.
                    viewModelGetStartDateTime = viewModel.getStartDateTime();

                    viewModel.showDatePickerDialog(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.ScheduleDate.DATE_START, viewModelGetStartDateTime, callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel.getStartDateTime()
                java.util.Date viewModelGetStartDateTime = null;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // Same as case 1 but opens the time picker. It still passes the full start
                    // Date together with DATE_START.
                    viewModelGetStartDateTime = viewModel.getStartDateTime();

                    viewModel.showTimePickerDialog(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.ScheduleDate.DATE_START, viewModelGetStartDateTime, callbackArg_0);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;
                // viewModel.getEndDateTime()
                java.util.Date viewModelGetEndDateTime = null;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // Case 3 mirrors case 1 for the end value, passing getEndDateTime with
                    // DATE_END to the date picker.
                    viewModelGetEndDateTime = viewModel.getEndDateTime();

                    viewModel.showDatePickerDialog(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.ScheduleDate.DATE_END, viewModelGetEndDateTime, callbackArg_0);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel.getEndDateTime()
                java.util.Date viewModelGetEndDateTime = null;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // Case 4 mirrors case 2 for the end value: the time picker receives DATE_END
                    // and the current end Date.
                    viewModelGetEndDateTime = viewModel.getEndDateTime();

                    viewModel.showTimePickerDialog(com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel.ScheduleDate.DATE_END, viewModelGetEndDateTime, callbackArg_0);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // The add-invitees row takes no arguments from the click. The view model
                    // handles the rest.
                    viewModel.onAddInvitees();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // Submit: the text fields report changes through their watchers, so saving
                    // reads no values from the views here.
                    viewModel.onSave();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.title
        flag 2 (0x4L): viewModel.location
        flag 3 (0x8L): viewModel.startDate
        flag 4 (0x10L): viewModel.startTime
        flag 5 (0x20L): viewModel.endDate
        flag 6 (0x40L): viewModel.endTime
        flag 7 (0x80L): viewModel.invitees
        flag 8 (0x100L): viewModel.reminderAdapter
        flag 9 (0x200L): viewModel.reminderSelection
        flag 10 (0x400L): viewModel.isNewScheduleItem
        flag 11 (0x800L): null
    flag mapping end*/
}

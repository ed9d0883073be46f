/*
 * Holds typed references to the views of the dialog for editing a custom schedule event, together
 * with the view model bound to it, and creates itself by inflating the matching layout through
 * DataBindingUtil. The constructor receives every view already resolved and stores each in a final
 * field, so callers reach views directly without repeated lookups. The class is abstract, so a
 * concrete subclass must implement setViewModel and write the result into mViewModel. The usual
 * order is to inflate first, then pass a view model so the layout's bound expressions have data to
 * read.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledLinearLayout;
import com.pelnenix.view.StyledMaterialButton;
import com.pelnenix.view.StyledTextView;
import com.google.android.material.textfield.TextInputEditText;

public abstract class DialogEditCustomScheduleEventBinding extends ViewDataBinding {
  /**
   * Scrollable body of the dialog; the fields below are assigned once in the constructor and
   * cannot be reassigned afterwards.
   */
  @NonNull
  public final ScrollView dialogMyScheduleCustomEventBody;

  /**
   * Submit button of the dialog; any click handling is attached by the caller or through the
   * layout's bindings.
   */
  @NonNull
  public final StyledMaterialButton dialogMyScheduleCustomEventButtonSubmit;

  /**
   * Free-text inputs for the event's description, location and name follow; their contents are
   * read through the standard EditText text accessors.
   */
  @NonNull
  public final TextInputEditText dialogMyScheduleEventDescription;

  @NonNull
  public final TextInputEditText dialogMyScheduleEventLocation;

  @NonNull
  public final TextInputEditText dialogMyScheduleEventName;

  @NonNull
  public final StyledLinearLayout layoutDialogEditCustomScheduleItem;

  @NonNull
  public final StyledImageView myScheduleEndDateArrow;

  /**
   * Date and time rows for the event's end, grouped under the aggregate layout below.
   */
  @NonNull
  public final LinearLayout myScheduleEndDateTime;

  @NonNull
  public final RelativeLayout myScheduleEndDateTimeAggregate;

  @NonNull
  public final StyledImageView myScheduleEndTimeArrow;

  @NonNull
  public final StyledImageView myScheduleEventAddInvitees;

  @NonNull
  public final RelativeLayout myScheduleEventAddInviteesSection;

  @NonNull
  public final LinearLayout myScheduleEventAddInviteesSubcontainer;

  @NonNull
  public final StyledTextView myScheduleEventAddInviteesTitle;

  @NonNull
  public final StyledImageView myScheduleEventAlertIcon;

  @NonNull
  public final StyledImageView myScheduleEventAttendeesIcon;

  @NonNull
  public final StyledTextView myScheduleEventEndDate;

  @NonNull
  public final StyledTextView myScheduleEventEndTime;

  @NonNull
  public final StyledTextView myScheduleEventInvitees;

  /**
   * Container that holds the invitee entries; its children are added or removed at runtime rather
   * than fixed here.
   */
  @NonNull
  public final LinearLayout myScheduleEventInviteesList;

  @NonNull
  public final StyledTextView myScheduleEventReminderHeader;

  /**
   * Spinner that lets the user pick the reminder time; its choices come from whatever adapter is
   * set on it.
   */
  @NonNull
  public final Spinner myScheduleEventReminderTime;

  @NonNull
  public final StyledTextView myScheduleEventStartDate;

  @NonNull
  public final RelativeLayout myScheduleEventStartDateLayout;

  @NonNull
  public final StyledTextView myScheduleEventStartTime;

  @NonNull
  public final StyledImageView myScheduleStartDateArrow;

  @NonNull
  public final LinearLayout myScheduleStartDateTime;

  @NonNull
  public final StyledImageView myScheduleStartTimeArrow;

  @Bindable
  protected EditCustomScheduleItemViewModel mViewModel;

  /**
   * Takes each view already located in the inflated hierarchy. _localFieldCount tells the
   * ViewDataBinding base how many observable fields this binding tracks, and _bindingComponent may
   * be null when no custom component is used.
   */
  protected DialogEditCustomScheduleEventBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ScrollView dialogMyScheduleCustomEventBody,
      StyledMaterialButton dialogMyScheduleCustomEventButtonSubmit,
      TextInputEditText dialogMyScheduleEventDescription,
      TextInputEditText dialogMyScheduleEventLocation, TextInputEditText dialogMyScheduleEventName,
      StyledLinearLayout layoutDialogEditCustomScheduleItem, StyledImageView myScheduleEndDateArrow,
      LinearLayout myScheduleEndDateTime, RelativeLayout myScheduleEndDateTimeAggregate,
      StyledImageView myScheduleEndTimeArrow, StyledImageView myScheduleEventAddInvitees,
      RelativeLayout myScheduleEventAddInviteesSection,
      LinearLayout myScheduleEventAddInviteesSubcontainer,
      StyledTextView myScheduleEventAddInviteesTitle, StyledImageView myScheduleEventAlertIcon,
      StyledImageView myScheduleEventAttendeesIcon, StyledTextView myScheduleEventEndDate,
      StyledTextView myScheduleEventEndTime, StyledTextView myScheduleEventInvitees,
      LinearLayout myScheduleEventInviteesList, StyledTextView myScheduleEventReminderHeader,
      Spinner myScheduleEventReminderTime, StyledTextView myScheduleEventStartDate,
      RelativeLayout myScheduleEventStartDateLayout, StyledTextView myScheduleEventStartTime,
      StyledImageView myScheduleStartDateArrow, LinearLayout myScheduleStartDateTime,
      StyledImageView myScheduleStartTimeArrow) {
    // Java requires the superclass setup to run first, before any of the view fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogMyScheduleCustomEventBody = dialogMyScheduleCustomEventBody;
    this.dialogMyScheduleCustomEventButtonSubmit = dialogMyScheduleCustomEventButtonSubmit;
    this.dialogMyScheduleEventDescription = dialogMyScheduleEventDescription;
    this.dialogMyScheduleEventLocation = dialogMyScheduleEventLocation;
    this.dialogMyScheduleEventName = dialogMyScheduleEventName;
    this.layoutDialogEditCustomScheduleItem = layoutDialogEditCustomScheduleItem;
    this.myScheduleEndDateArrow = myScheduleEndDateArrow;
    this.myScheduleEndDateTime = myScheduleEndDateTime;
    this.myScheduleEndDateTimeAggregate = myScheduleEndDateTimeAggregate;
    this.myScheduleEndTimeArrow = myScheduleEndTimeArrow;
    this.myScheduleEventAddInvitees = myScheduleEventAddInvitees;
    this.myScheduleEventAddInviteesSection = myScheduleEventAddInviteesSection;
    this.myScheduleEventAddInviteesSubcontainer = myScheduleEventAddInviteesSubcontainer;
    this.myScheduleEventAddInviteesTitle = myScheduleEventAddInviteesTitle;
    this.myScheduleEventAlertIcon = myScheduleEventAlertIcon;
    this.myScheduleEventAttendeesIcon = myScheduleEventAttendeesIcon;
    this.myScheduleEventEndDate = myScheduleEventEndDate;
    this.myScheduleEventEndTime = myScheduleEventEndTime;
    this.myScheduleEventInvitees = myScheduleEventInvitees;
    this.myScheduleEventInviteesList = myScheduleEventInviteesList;
    this.myScheduleEventReminderHeader = myScheduleEventReminderHeader;
    this.myScheduleEventReminderTime = myScheduleEventReminderTime;
    this.myScheduleEventStartDate = myScheduleEventStartDate;
    this.myScheduleEventStartDateLayout = myScheduleEventStartDateLayout;
    this.myScheduleEventStartTime = myScheduleEventStartTime;
    this.myScheduleStartDateArrow = myScheduleStartDateArrow;
    this.myScheduleStartDateTime = myScheduleStartDateTime;
    this.myScheduleStartTimeArrow = myScheduleStartTimeArrow;
  }

  /**
   * The subclass must store the argument in mViewModel and schedule a rebind. Passing null clears
   * the view model, so bound expressions then fall back to their default values.
   */
  public abstract void setViewModel(@Nullable EditCustomScheduleItemViewModel viewModel);

  @NonNull
  public static DialogEditCustomScheduleEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload using the application-wide default binding
    // component, which may be null if none was registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogEditCustomScheduleEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates the layout and casts the result, which assumes the layout resource is bound to this
    // class. For example, inflate(inflater, container, false) gives a root that uses container's
    // layout parameters but is not yet added to it. With attachToRoot true the view is added to
    // root, and with a null root no parent layout parameters are applied.
    return (DialogEditCustomScheduleEventBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_edit_custom_schedule_event, root, attachToRoot, bindingComponent);
  }
}

/*
 * Exposes the views and bound variables of the appointment attendee row layout. inflate creates an
 * instance through DataBindingUtil for that layout. AppointmentDetailRowAttendeesBindingImpl
 * supplies the setters and copies the row's values into these views when bindings run. Views are
 * public final fields fixed at construction; the two variables are protected so that subclass can
 * read them.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.RoundedLoadableImageView;

/**
 * Views without a binding expression, such as imageView and progressBar, are still fields because
 * their layout ids are mapped.
 */
public abstract class AppointmentDetailRowAttendeesBinding extends ViewDataBinding {
  @NonNull
  public final TextView defaultPersonInitials;

  @NonNull
  public final RoundedLoadableImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PersonAvatarPendingImageLayout viewAppointmentAttendeeAvatarContainer;

  @NonNull
  public final TextView viewAppointmentAttendeeName;

  @NonNull
  public final TextView viewAppointmentAttendeeStatus;

  @NonNull
  public final TextView viewAppointmentAttendeeTitleAndCompany;

  @NonNull
  public final ImageView viewDetailActionIcon;

  @NonNull
  public final View viewSessionDetailPresenterDivider;

  /**
   * Read when bindings run to hide the divider under the last row.
   */
  @Bindable
  protected boolean mIsLastListItem;

  /**
   * May be null; bindings then show empty text and make the row unclickable.
   */
  @Bindable
  protected AppointmentAttendeeViewModel mViewModel;

  /**
   * _localFieldCount is how many observable fields the binding can watch; the implementation
   * passes 1 for the appointment state.
   */
  protected AppointmentDetailRowAttendeesBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView defaultPersonInitials,
      RoundedLoadableImageView imageView, ProgressBar progressBar,
      PersonAvatarPendingImageLayout viewAppointmentAttendeeAvatarContainer,
      TextView viewAppointmentAttendeeName, TextView viewAppointmentAttendeeStatus,
      TextView viewAppointmentAttendeeTitleAndCompany, ImageView viewDetailActionIcon,
      View viewSessionDetailPresenterDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.defaultPersonInitials = defaultPersonInitials;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.viewAppointmentAttendeeAvatarContainer = viewAppointmentAttendeeAvatarContainer;
    this.viewAppointmentAttendeeName = viewAppointmentAttendeeName;
    this.viewAppointmentAttendeeStatus = viewAppointmentAttendeeStatus;
    this.viewAppointmentAttendeeTitleAndCompany = viewAppointmentAttendeeTitleAndCompany;
    this.viewDetailActionIcon = viewDetailActionIcon;
    this.viewSessionDetailPresenterDivider = viewSessionDetailPresenterDivider;
  }

  /**
   * Implementations store the flag and schedule a rebind rather than touching views directly.
   */
  public abstract void setIsLastListItem(boolean isLastListItem);

  public abstract void setViewModel(@Nullable AppointmentAttendeeViewModel viewModel);

  /**
   * Uses the process-wide default binding component.
   */
  @NonNull
  public static AppointmentDetailRowAttendeesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, as with LayoutInflater; the
   * returned object wraps the newly inflated row.
   */
  @NonNull
  public static AppointmentDetailRowAttendeesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<AppointmentDetailRowAttendeesBinding>inflate(inflater, R.layout.appointment_detail_row_attendees, root, attachToRoot, bindingComponent);
  }
}

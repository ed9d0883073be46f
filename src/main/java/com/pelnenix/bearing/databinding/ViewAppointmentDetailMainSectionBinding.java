/*
 * Declares references to the buttons, text views, containers and icon of the appointment detail
 * main section layout, plus a slot for its AppointmentDetailMainSectionViewModel. The inflate
 * overloads create that layout through DataBindingUtil, optionally with a caller-supplied
 * DataBindingComponent. A subclass supplies setViewModel and the code that copies view model
 * values into these views.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel;
import com.pelnenix.view.BoundedLinearLayout;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledMaterialButton;

public abstract class ViewAppointmentDetailMainSectionBinding extends ViewDataBinding {
  @NonNull
  public final StyledMaterialButton acceptButton;

  @NonNull
  public final BoundedLinearLayout appointmentStatusContainer;

  @NonNull
  public final StyledMaterialButton declineButton;

  @NonNull
  public final TextView viewAppointmentDate;

  @NonNull
  public final TextView viewAppointmentLocation;

  @NonNull
  public final RelativeLayout viewAppointmentLocationContainer;

  @NonNull
  public final StyledImageView viewAppointmentLocationIcon;

  @NonNull
  public final TextView viewAppointmentName;

  @NonNull
  public final LinearLayout viewPersonDetailMainSection;

  @Bindable
  protected AppointmentDetailMainSectionViewModel mViewModel;

  /**
   * Stores each view the subclass located in the inflated layout. The fields are final, so the set
   * of views cannot change after construction.
   */
  protected ViewAppointmentDetailMainSectionBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, StyledMaterialButton acceptButton, BoundedLinearLayout appointmentStatusContainer,
      StyledMaterialButton declineButton, TextView viewAppointmentDate, TextView viewAppointmentLocation,
      RelativeLayout viewAppointmentLocationContainer, StyledImageView viewAppointmentLocationIcon,
      TextView viewAppointmentName, LinearLayout viewPersonDetailMainSection) {
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptButton = acceptButton;
    this.appointmentStatusContainer = appointmentStatusContainer;
    this.declineButton = declineButton;
    this.viewAppointmentDate = viewAppointmentDate;
    this.viewAppointmentLocation = viewAppointmentLocation;
    this.viewAppointmentLocationContainer = viewAppointmentLocationContainer;
    this.viewAppointmentLocationIcon = viewAppointmentLocationIcon;
    this.viewAppointmentName = viewAppointmentName;
    this.viewPersonDetailMainSection = viewPersonDetailMainSection;
  }

  public abstract void setViewModel(@Nullable AppointmentDetailMainSectionViewModel viewModel);

  @NonNull
  public static ViewAppointmentDetailMainSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component, so callers that need no custom component can use
    // this shorter form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewAppointmentDetailMainSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // DataBindingUtil returns the binding for R.layout.view_appointment_detail_main_section. The
    // type argument fixes the return type to this class.
    return DataBindingUtil.<ViewAppointmentDetailMainSectionBinding>inflate(inflater, R.layout.view_appointment_detail_main_section, root, attachToRoot, bindingComponent);
  }
}

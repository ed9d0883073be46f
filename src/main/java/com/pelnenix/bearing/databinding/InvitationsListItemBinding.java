/*
 * Declares the views of an invitation row: two styled buttons, the requester name and the
 * appointment's date and name texts, plus the bindable InvitationsListItemViewModel that supplies
 * them. A subclass passes in the views it has already located and implements setViewModel to store
 * the model and schedule a rebind.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel;
import com.pelnenix.view.StyledMaterialButton;

public abstract class InvitationsListItemBinding extends ViewDataBinding {
  @NonNull
  public final StyledMaterialButton invitationLeftButton;

  @NonNull
  public final TextView invitationRequesterName;

  @NonNull
  public final StyledMaterialButton invitationRightButton;

  @NonNull
  public final TextView viewAppointmentDate;

  @NonNull
  public final TextView viewAppointmentName;

  @Bindable
  protected InvitationsListItemViewModel mViewModel;

  protected InvitationsListItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      StyledMaterialButton invitationLeftButton, TextView invitationRequesterName,
      StyledMaterialButton invitationRightButton, TextView viewAppointmentDate, TextView viewAppointmentName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.invitationLeftButton = invitationLeftButton;
    this.invitationRequesterName = invitationRequesterName;
    this.invitationRightButton = invitationRightButton;
    this.viewAppointmentDate = viewAppointmentDate;
    this.viewAppointmentName = viewAppointmentName;
  }

  /**
   * With null, the row's click handlers stay attached but do nothing, because each handler checks
   * the model before calling it.
   */
  public abstract void setViewModel(@Nullable InvitationsListItemViewModel viewModel);
}

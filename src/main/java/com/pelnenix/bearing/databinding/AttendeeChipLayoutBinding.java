/*
 * Exposes the views and bound variables of an attendee chip: a container, a label and a remove
 * button. It holds the attendee shown, whether the chip can be removed, and the picker view model
 * the chip belongs to. inflate builds an instance for the chip layout through DataBindingUtil.
 * Subclasses implement the setters, and the getters return the stored values.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.view.StyledImageView;

/**
 * The three views are fixed at construction and never reassigned.
 */
public abstract class AttendeeChipLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout chipContainer;

  @NonNull
  public final TextView chipLabel;

  @NonNull
  public final StyledImageView removeChipButton;

  /**
   * Null until setAttendee is called.
   */
  @Bindable
  protected Attendee mAttendee;

  /**
   * Defaults to false until setIsRemovable is called.
   */
  @Bindable
  protected boolean mIsRemovable;

  @Bindable
  protected AttendeePickerViewModel mViewModel;

  /**
   * Stores the views handed over by a subclass after the base class is set up.
   */
  protected AttendeeChipLayoutBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, LinearLayout chipContainer, TextView chipLabel,
      StyledImageView removeChipButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chipContainer = chipContainer;
    this.chipLabel = chipLabel;
    this.removeChipButton = removeChipButton;
  }

  /**
   * Abstract so the subclass can record the value and schedule a rebind.
   */
  public abstract void setAttendee(@Nullable Attendee attendee);

  @Nullable
  public Attendee getAttendee() {
    return mAttendee;
  }

  public abstract void setIsRemovable(boolean isRemovable);

  public boolean getIsRemovable() {
    return mIsRemovable;
  }

  public abstract void setViewModel(@Nullable AttendeePickerViewModel viewModel);

  /**
   * Returns whatever was last stored, or null if no view model has been set.
   */
  @Nullable
  public AttendeePickerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AttendeeChipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AttendeeChipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // With attachToRoot false, root only supplies layout parameters, as with LayoutInflater.
    return DataBindingUtil.<AttendeeChipLayoutBinding>inflate(inflater, R.layout.attendee_chip_layout, root, attachToRoot, bindingComponent);
  }
}

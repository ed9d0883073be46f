/*
 * Declares the binding type for a layout that holds a single launch button. It exposes that button
 * and keeps the current StyledLaunchButtonViewModel for a generated subclass to bind.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel;
import com.pelnenix.view.StyledLaunchButton;

public abstract class ViewLaunchButtonBinding extends ViewDataBinding {
  @NonNull
  public final StyledLaunchButton ccEventGuideLaunchButton;

  @Bindable
  protected StyledLaunchButtonViewModel mViewModel;

  protected ViewLaunchButtonBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      StyledLaunchButton ccEventGuideLaunchButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ccEventGuideLaunchButton = ccEventGuideLaunchButton;
  }

  /**
   * Implemented by the subclass, which stores the model and schedules a rebind.
   */
  public abstract void setViewModel(@Nullable StyledLaunchButtonViewModel viewModel);
}

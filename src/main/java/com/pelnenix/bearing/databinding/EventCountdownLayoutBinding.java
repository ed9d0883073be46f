/*
 * Declares the binding for an event countdown layout. It exposes four nested unit bindings, a
 * "starting in" text view and the root layout, plus a bindable CountdownViewModel that an
 * implementing class must accept through setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel;
import com.pelnenix.view.StyledConstraintLayout;
import com.pelnenix.view.StyledTextView;

public abstract class EventCountdownLayoutBinding extends ViewDataBinding {
  @NonNull
  public final EventCountdownUnitBinding countdownDays;

  @NonNull
  public final EventCountdownUnitBinding countdownHours;

  @NonNull
  public final EventCountdownUnitBinding countdownMinutes;

  @NonNull
  public final EventCountdownUnitBinding countdownSeconds;

  @NonNull
  public final StyledTextView countdownStartingIn;

  @NonNull
  public final StyledConstraintLayout eventCountdownLayout;

  @Bindable
  protected CountdownViewModel mViewModel;

  protected EventCountdownLayoutBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      EventCountdownUnitBinding countdownDays, EventCountdownUnitBinding countdownHours,
      EventCountdownUnitBinding countdownMinutes, EventCountdownUnitBinding countdownSeconds,
      StyledTextView countdownStartingIn, StyledConstraintLayout eventCountdownLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countdownDays = countdownDays;
    // Ties each nested unit binding to this one, so the nested unit bindings are handled as part
    // of this binding rather than on their own.
    setContainedBinding(this.countdownDays);
    this.countdownHours = countdownHours;
    setContainedBinding(this.countdownHours);
    this.countdownMinutes = countdownMinutes;
    setContainedBinding(this.countdownMinutes);
    this.countdownSeconds = countdownSeconds;
    setContainedBinding(this.countdownSeconds);
    // The text view and root layout are plain views, not bindings, so they are only stored and
    // need no link.
    this.countdownStartingIn = countdownStartingIn;
    this.eventCountdownLayout = eventCountdownLayout;
  }

  public abstract void setViewModel(@Nullable CountdownViewModel viewModel);
}

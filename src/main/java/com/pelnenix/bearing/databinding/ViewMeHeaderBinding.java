/*
 * Declares the binding type for the profile header layout. It exposes the header container,
 * rounded icon, info text and toolbar views, plus the current MeHeaderViewModel, which a generated
 * subclass binds through setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;
import com.pelnenix.view.StyledToolbar;

public abstract class ViewMeHeaderBinding extends ViewDataBinding {
  /**
   * Held for direct access only; the generated subclass binds no value to this container.
   */
  @NonNull
  public final RelativeLayout ccUserHeader;

  @NonNull
  public final RoundedLoadableImageView ccUserIcon;

  @NonNull
  public final StyledTextView ccUserInfo;

  @NonNull
  public final StyledToolbar ccUserToolbar;

  /**
   * Protected so the subclass can read it while binding; the subclass assigns it only in
   * setViewModel.
   */
  @Bindable
  protected MeHeaderViewModel mViewModel;

  protected ViewMeHeaderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout ccUserHeader, RoundedLoadableImageView ccUserIcon, StyledTextView ccUserInfo,
      StyledToolbar ccUserToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ccUserHeader = ccUserHeader;
    this.ccUserIcon = ccUserIcon;
    this.ccUserInfo = ccUserInfo;
    this.ccUserToolbar = ccUserToolbar;
  }

  public abstract void setViewModel(@Nullable MeHeaderViewModel viewModel);
}

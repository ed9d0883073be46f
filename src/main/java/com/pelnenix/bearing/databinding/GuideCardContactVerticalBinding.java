/*
 * Abstract base for a vertical contact card binding. It holds typed references to the avatar,
 * container, description and name views, plus the PersonViewModel being shown. A subclass supplies
 * the views and sets the model.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

public abstract class GuideCardContactVerticalBinding extends ViewDataBinding {
  @NonNull
  public final RoundedLoadableImageView avatarImage;

  @NonNull
  public final LinearLayout contact;

  @NonNull
  public final StyledTextView contactDescription;

  @NonNull
  public final StyledTextView displayName;

  @Bindable
  protected PersonViewModel mViewModel;

  /**
   * The views arrive already located and cast, and _localFieldCount goes straight to
   * ViewDataBinding.
   */
  protected GuideCardContactVerticalBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RoundedLoadableImageView avatarImage, LinearLayout contact, StyledTextView contactDescription,
      StyledTextView displayName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
    this.contact = contact;
    this.contactDescription = contactDescription;
    this.displayName = displayName;
  }
}

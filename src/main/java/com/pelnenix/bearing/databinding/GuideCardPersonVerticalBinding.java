/*
 * Abstract base for a vertical person card binding. It holds typed references to the avatar,
 * display name and vertical container, plus the PersonViewModel being shown. A subclass supplies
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

public abstract class GuideCardPersonVerticalBinding extends ViewDataBinding {
  @NonNull
  public final RoundedLoadableImageView avatarImage;

  @NonNull
  public final StyledTextView displayName;

  @NonNull
  public final LinearLayout personLayoutVertical;

  /**
   * Bindable PersonViewModel field that the subclass's setter assigns.
   */
  @Bindable
  protected PersonViewModel mViewModel;

  /**
   * Views arrive already located and cast, in field order, and _localFieldCount is forwarded to
   * ViewDataBinding.
   */
  protected GuideCardPersonVerticalBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RoundedLoadableImageView avatarImage, StyledTextView displayName,
      LinearLayout personLayoutVertical) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
    this.displayName = displayName;
    this.personLayoutVertical = personLayoutVertical;
  }
}

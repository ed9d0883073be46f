/*
 * Abstract base for a horizontal person card binding. It holds typed references to the person's
 * image, outer layout, title, subtext and text container, plus the SpeakerViewModel being shown. A
 * subclass supplies the views and sets the model.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SpeakerViewModel;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

public abstract class GuideCardPersonBaseBinding extends ViewDataBinding {
  @NonNull
  public final RoundedLoadableImageView personImage;

  @NonNull
  public final LinearLayout personLayoutHorizontal;

  @NonNull
  public final StyledTextView personSubtext;

  /**
   * Holds the title and subtext. The subclass finds it by id rather than binding it to data.
   */
  @NonNull
  public final LinearLayout personTextLayout;

  @NonNull
  public final StyledTextView personTitle;

  /**
   * Bindable SpeakerViewModel field, set by the subclass setter.
   */
  @Bindable
  protected SpeakerViewModel mViewModel;

  /**
   * The views are passed in already cast, in the same order as the fields, and _localFieldCount
   * goes to ViewDataBinding.
   */
  protected GuideCardPersonBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RoundedLoadableImageView personImage, LinearLayout personLayoutHorizontal,
      StyledTextView personSubtext, LinearLayout personTextLayout, StyledTextView personTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.personImage = personImage;
    this.personLayoutHorizontal = personLayoutHorizontal;
    this.personSubtext = personSubtext;
    this.personTextLayout = personTextLayout;
    this.personTitle = personTitle;
  }
}

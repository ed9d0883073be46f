/*
 * Keeps direct references to the image, layout, subtitle and title views of a vertical person
 * carousel entry, along with the view model they are bound to. The class is abstract, so a
 * subclass passes the views to the constructor, which stores each one in a final field.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

public abstract class ViewPersonCarouselVerticalBinding extends ViewDataBinding {
  @NonNull
  public final RoundedLoadableImageView personImage;

  @NonNull
  public final LinearLayout personLayoutVertical;

  @NonNull
  public final StyledTextView personSubtext;

  @NonNull
  public final StyledTextView personTitle;

  @Bindable
  protected PersonCarouselViewModel mViewModel;

  protected ViewPersonCarouselVerticalBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RoundedLoadableImageView personImage, LinearLayout personLayoutVertical,
      StyledTextView personSubtext, StyledTextView personTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.personImage = personImage;
    this.personLayoutVertical = personLayoutVertical;
    this.personSubtext = personSubtext;
    this.personTitle = personTitle;
  }
}

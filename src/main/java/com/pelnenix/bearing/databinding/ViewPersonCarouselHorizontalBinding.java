/*
 * Declares the binding type for a horizontal person carousel item. It exposes the item's image,
 * outer layout, title and subtext views, the layout wrapping the two texts, and a bindable
 * PersonCarouselViewModel slot. Unlike the other binding types here, it declares no abstract
 * setViewModel, so the type itself offers no setter for the model.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

public abstract class ViewPersonCarouselHorizontalBinding extends ViewDataBinding {
  @NonNull
  public final RoundedLoadableImageView personImage;

  @NonNull
  public final RelativeLayout personLayoutHorizontal;

  @NonNull
  public final StyledTextView personSubtext;

  @NonNull
  public final LinearLayout personTextLayout;

  @NonNull
  public final StyledTextView personTitle;

  /**
   * Protected field for a subclass to fill and read; this type gives no public way to set it.
   */
  @Bindable
  protected PersonCarouselViewModel mViewModel;

  protected ViewPersonCarouselHorizontalBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RoundedLoadableImageView personImage,
      RelativeLayout personLayoutHorizontal, StyledTextView personSubtext,
      LinearLayout personTextLayout, StyledTextView personTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.personImage = personImage;
    this.personLayoutHorizontal = personLayoutHorizontal;
    this.personSubtext = personSubtext;
    this.personTextLayout = personTextLayout;
    this.personTitle = personTitle;
  }
}

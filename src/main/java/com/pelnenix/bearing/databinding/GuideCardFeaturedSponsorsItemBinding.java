/*
 * Abstract base for a featured-sponsor list item binding. It holds the clickable FrameLayout and
 * the SponsorViewModel it shows, both supplied by a subclass.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel;

public abstract class GuideCardFeaturedSponsorsItemBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout featuredSponsor;

  /**
   * Assigned by the subclass setter and exposed as a bindable property.
   */
  @Bindable
  protected SponsorViewModel mViewModel;

  protected GuideCardFeaturedSponsorsItemBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout featuredSponsor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.featuredSponsor = featuredSponsor;
  }
}

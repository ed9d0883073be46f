/*
 * Declares the attendee list row's binding: four views for avatar, name, organization and title,
 * plus two bindable variables, a click handler from the picker and the row's own view model. A
 * subclass implements the abstract setters and rebinds the views, while the getters return what
 * was last stored. The inflate methods build a row from the attendees_list_item layout.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

public abstract class AttendeesListItemBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final RoundedLoadableImageView ccMyContactContactAvatar;

  @NonNull
  public final TextView ccMyContactContactName;

  @NonNull
  public final StyledTextView ccMyContactOrganization;

  @NonNull
  public final TextView ccMyContactTitle;

  /**
   * The row reads this only when clicked, to hand over its attendee, and never while drawing
   * views.
   */
  @Bindable
  protected AttendeePickerViewModel mClickHandler;

  @Bindable
  protected AttendeeListItemViewModel mViewModel;

  protected AttendeesListItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RoundedLoadableImageView ccMyContactContactAvatar, TextView ccMyContactContactName,
      StyledTextView ccMyContactOrganization, TextView ccMyContactTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ccMyContactContactAvatar = ccMyContactContactAvatar;
    this.ccMyContactContactName = ccMyContactContactName;
    this.ccMyContactOrganization = ccMyContactOrganization;
    this.ccMyContactTitle = ccMyContactTitle;
  }

  public abstract void setClickHandler(@Nullable AttendeePickerViewModel ClickHandler);

  @Nullable
  public AttendeePickerViewModel getClickHandler() {
    return mClickHandler;
  }

  public abstract void setViewModel(@Nullable AttendeeListItemViewModel viewModel);

  @Nullable
  public AttendeeListItemViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AttendeesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so it gives the same result as calling the four-argument form
    // with DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AttendeesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast assumes the layout is bound to this type; a layout bound to any other class would
    // make it throw ClassCastException.
    return (AttendeesListItemBinding) DataBindingUtil.inflate(inflater, R.layout.attendees_list_item, root,
        attachToRoot, component);
  }
}

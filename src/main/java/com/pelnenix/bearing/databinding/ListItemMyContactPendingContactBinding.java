/*
 * Declares the views of a pending contact row: name, organization and title texts, accept and
 * ignore image buttons, and an avatar layout. It also holds the bindable
 * PendingContactItemViewModel. The constructor takes views already located by the subclass, which
 * implements setItemViewModel and forwards clicks on the buttons and the row to that model.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel;
import com.pelnenix.view.PersonAvatarPendingImageLayout;

public abstract class ListItemMyContactPendingContactBinding extends ViewDataBinding {
  @NonNull
  public final TextView ccMyContactContactName;

  @NonNull
  public final TextView ccMyContactContactOrganization;

  @NonNull
  public final TextView ccMyContactContactTitle;

  @NonNull
  public final ImageButton ccPendingContactAcceptButton;

  @NonNull
  public final ImageButton ccPendingContactIgnoreButton;

  @NonNull
  public final PersonAvatarPendingImageLayout contactListItemAsyncImageLayout;

  /**
   * Protected so the implementing class can read it when a click arrives.
   */
  @Bindable
  protected PendingContactItemViewModel mItemViewModel;

  protected ListItemMyContactPendingContactBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView ccMyContactContactName, TextView ccMyContactContactOrganization,
      TextView ccMyContactContactTitle, ImageButton ccPendingContactAcceptButton,
      ImageButton ccPendingContactIgnoreButton, PersonAvatarPendingImageLayout contactListItemAsyncImageLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ccMyContactContactName = ccMyContactContactName;
    this.ccMyContactContactOrganization = ccMyContactContactOrganization;
    this.ccMyContactContactTitle = ccMyContactContactTitle;
    this.ccPendingContactAcceptButton = ccPendingContactAcceptButton;
    this.ccPendingContactIgnoreButton = ccPendingContactIgnoreButton;
    this.contactListItemAsyncImageLayout = contactListItemAsyncImageLayout;
  }

  /**
   * The model is read only when a click arrives, so it can be set or replaced after the row has
   * been bound.
   */
  public abstract void setItemViewModel(@Nullable PendingContactItemViewModel itemViewModel);
}

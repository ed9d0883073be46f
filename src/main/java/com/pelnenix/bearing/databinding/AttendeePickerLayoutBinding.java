/*
 * Holds the attendee picker screen's views: a flow layout for chosen attendees, a progress
 * indicator, a list, and a search field with its icon and label. A subclass finds each view and
 * passes it in through the constructor, and the fields then stay fixed for the binding's life.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.pelnenix.view.EmptyRecyclerView;
import com.pelnenix.view.StyledImageView;

public abstract class AttendeePickerLayoutBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final com.pelnenix.bearing.client.view.FlowLayout attendeesField;

  @NonNull
  public final ProgressBar progressIndicator;

  @NonNull
  public final EmptyRecyclerView recyclerList;

  @NonNull
  public final EditText searchField;

  @NonNull
  public final StyledImageView searchIcon;

  @NonNull
  public final TextView searchText;

  protected AttendeePickerLayoutBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, com.pelnenix.bearing.client.view.FlowLayout attendeesField,
      ProgressBar progressIndicator, EmptyRecyclerView recyclerList, EditText searchField,
      StyledImageView searchIcon, TextView searchText) {
    // _localFieldCount is the number of observable fields the binding tracks; the implementation
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.attendeesField = attendeesField;
    this.progressIndicator = progressIndicator;
    this.recyclerList = recyclerList;
    this.searchField = searchField;
    this.searchIcon = searchIcon;
    this.searchText = searchText;
  }

}

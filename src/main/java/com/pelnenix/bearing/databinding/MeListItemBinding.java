/*
 * Declares the views of a list row (a badge text, an icon and a title) and the bindable
 * MeListItemViewModel that feeds them, with inflate helpers for the me_list_item layout. A
 * subclass supplies the views through the constructor and implements setViewModel. Callers inflate
 * the row, then pass a model so a later binding pass can fill the views.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;

public abstract class MeListItemBinding extends ViewDataBinding {
    @NonNull
    public final com.pelnenix.view.StyledTextView meListItemBadge;
    @NonNull
    public final com.pelnenix.view.StyledImageView meListItemIcon;
    @NonNull
    public final com.pelnenix.view.StyledTextView meListItemTitle;
    /**
     * Protected and bindable so the implementing class can read it during binding and report
     * changes under its variable id.
     */
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel mViewModel;

    protected MeListItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledTextView meListItemBadge
        , com.pelnenix.view.StyledImageView meListItemIcon
        , com.pelnenix.view.StyledTextView meListItemTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.meListItemBadge = meListItemBadge;
        this.meListItemIcon = meListItemIcon;
        this.meListItemTitle = meListItemTitle;
    }

    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel viewModel);

    @NonNull
    public static MeListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil, so callers need not pass one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MeListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent component) {
        // DataBindingUtil resolves the concrete class for me_list_item and returns it typed as
        // this abstract class.
        return androidx.databinding.DataBindingUtil.<MeListItemBinding>inflate(inflater, R.layout.me_list_item, root, attachToRoot, component);
    }

}

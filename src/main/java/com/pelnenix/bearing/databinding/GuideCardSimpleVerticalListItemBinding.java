/*
 * Holds the LinearLayout that receives the entries of the simple vertical list card and offers
 * static inflate helpers for its layout. No bindable variables are declared, so callers only
 * inflate it and add child views to listItems.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;

public abstract class GuideCardSimpleVerticalListItemBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout listItems;

    protected GuideCardSimpleVerticalListItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout listItems
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listItems = listItems;
    }
    /**
     * Uses the default component from DataBindingUtil, so a component set there applies without
     * being passed in.
     */
    @NonNull
    public static GuideCardSimpleVerticalListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static GuideCardSimpleVerticalListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent component) {
        // DataBindingUtil picks the concrete binding class for this layout resource and returns it
        // typed as this abstract class.
        return androidx.databinding.DataBindingUtil.<GuideCardSimpleVerticalListItemBinding>inflate(inflater, R.layout.guide_card_simple_vertical_list_item, root, attachToRoot, component);
    }
}

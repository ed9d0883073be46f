/*
 * Declares the binding type for the more_list_item layout: public handles to a tintable icon view
 * and a title view, a bindable view model field, and static inflate methods that return the
 * binding DataBindingUtil creates for that layout.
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

public abstract class MoreListItemBinding extends ViewDataBinding {
    @NonNull
    public final com.pelnenix.view.StyledTintableImageView moreListItemIcon;
    @NonNull
    public final com.pelnenix.view.StyledTextView moreListItemTitle;
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel mViewModel;

    /**
     * Subclasses pass the views taken from their mapped binding array along with their observer
     * slot count. The fields are final, so the view handles are fixed for the binding's life.
     */
    protected MoreListItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledTintableImageView moreListItemIcon
        , com.pelnenix.view.StyledTextView moreListItemTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.moreListItemIcon = moreListItemIcon;
        this.moreListItemTitle = moreListItemTitle;
    }

    /**
     * Implementations store the model, mark it dirty and schedule a rebind. Null is accepted.
     */
    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel);

    @NonNull
    public static MoreListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent, which may be null when none was set.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MoreListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent component) {
        // Inflates R.layout.more_list_item and returns its binding. The new view is added to root
        // only when attachToRoot is true; root may be null.
        return androidx.databinding.DataBindingUtil.<MoreListItemBinding>inflate(inflater, R.layout.more_list_item, root, attachToRoot, component);
    }

}

/*
 * Declares the quick link tile binding: public references to its icon and title views, plus the
 * bindable view model and compact flag, which a concrete subclass applies through the two abstract
 * setters.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class QuickLinkItemBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final com.pelnenix.view.StyledTintableImageView quickLinkIcon;
    @NonNull
    public final android.widget.TextView quickLinkTitle;
    /**
     * Both bindable values are protected, so the subclass reads them when binding.
     */
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel mViewModel;
    @Bindable
    protected boolean mCompact;
    protected QuickLinkItemBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledTintableImageView quickLinkIcon
        , android.widget.TextView quickLinkTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.quickLinkIcon = quickLinkIcon;
        this.quickLinkTitle = quickLinkTitle;
    }
    /**
     * Each setter is expected to record its value and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel);
    public abstract void setCompact(boolean compact);
}

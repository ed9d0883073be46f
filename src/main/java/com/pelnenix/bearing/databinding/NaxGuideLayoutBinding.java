/*
 * Declares the binding type for nax_guide_layout, a screen with a collapsing app bar, a
 * quick-links toolbar, a swipe-to-refresh container around a RecyclerView and a banner area.
 * Besides plain view handles it holds a nested QuickLinksLayoutBinding for an included quick-links
 * layout, which it registers as a contained binding. A bindable GuideViewModel field is set
 * through the abstract setViewModel. The static inflate methods return the binding DataBindingUtil
 * creates for the layout.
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

public abstract class NaxGuideLayoutBinding extends ViewDataBinding {
    @NonNull
    public final com.google.android.material.appbar.AppBarLayout appbar;
    @NonNull
    public final android.widget.LinearLayout appbarExpandedContent;
    @NonNull
    public final com.pelnenix.view.StyledLinearLayout appbarExtraMargin;
    @NonNull
    public final com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mainContent;
    /**
     * This is a child binding for an included layout, not a View. Its own views are reached
     * through its fields.
     */
    @NonNull
    public final com.pelnenix.bearing.databinding.QuickLinksLayoutBinding quickLinksCollapsed;
    @NonNull
    public final androidx.appcompat.widget.Toolbar quickLinksToolbar;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final android.widget.LinearLayout smLayoutBanner;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshContainer;
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel mViewModel;

    /**
     * Every view and the child binding come from the subclass's mapped binding array, and all are
     * stored in final fields.
     */
    protected NaxGuideLayoutBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.appbar.AppBarLayout appbar
        , android.widget.LinearLayout appbarExpandedContent
        , com.pelnenix.view.StyledLinearLayout appbarExtraMargin
        , com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbar
        , androidx.coordinatorlayout.widget.CoordinatorLayout mainContent
        , com.pelnenix.bearing.databinding.QuickLinksLayoutBinding quickLinksCollapsed
        , androidx.appcompat.widget.Toolbar quickLinksToolbar
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , android.widget.LinearLayout smLayoutBanner
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshContainer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.appbarExpandedContent = appbarExpandedContent;
        this.appbarExtraMargin = appbarExtraMargin;
        this.collapsingToolbar = collapsingToolbar;
        this.mainContent = mainContent;
        this.quickLinksCollapsed = quickLinksCollapsed;
        // Registering the child as contained makes its rebind requests go through this binding, so
        // both are executed in one pass.
        setContainedBinding(this.quickLinksCollapsed);
        this.quickLinksToolbar = quickLinksToolbar;
        this.recyclerView = recyclerView;
        this.smLayoutBanner = smLayoutBanner;
        this.swipeRefreshContainer = swipeRefreshContainer;
    }

    /**
     * Implementations keep the given GuideViewModel, which may be null, and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel viewModel);

    @NonNull
    public static NaxGuideLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NaxGuideLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent component) {
        // Inflates R.layout.nax_guide_layout, attaching it to root only when attachToRoot is true,
        // and returns the binding built for it.
        return androidx.databinding.DataBindingUtil.<NaxGuideLayoutBinding>inflate(inflater, R.layout.nax_guide_layout, root, attachToRoot, component);
    }
}

/*
 * Declares the quick links row binding: a LinearLayout container with four quick link tile
 * bindings, plus a QuickLinksViewModel and a compact flag set through abstract setters. The guide
 * screen sets compact to true on its collapsed copy.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class QuickLinksLayoutBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final com.pelnenix.bearing.databinding.QuickLinkItemBinding quickLink1;
    @NonNull
    public final com.pelnenix.bearing.databinding.QuickLinkItemBinding quickLink2;
    @NonNull
    public final com.pelnenix.bearing.databinding.QuickLinkItemBinding quickLink3;
    @NonNull
    public final com.pelnenix.bearing.databinding.QuickLinkItemBinding quickLink4;
    @NonNull
    public final android.widget.LinearLayout quickLinks;
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.QuickLinksViewModel mViewModel;
    @Bindable
    protected boolean mCompact;
    /**
     * Each tile binding is registered as contained right after it is assigned, so all four are
     * tracked as children of this binding. The container LinearLayout is stored as a plain view.
     */
    protected QuickLinksLayoutBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.bearing.databinding.QuickLinkItemBinding quickLink1
        , com.pelnenix.bearing.databinding.QuickLinkItemBinding quickLink2
        , com.pelnenix.bearing.databinding.QuickLinkItemBinding quickLink3
        , com.pelnenix.bearing.databinding.QuickLinkItemBinding quickLink4
        , android.widget.LinearLayout quickLinks
    ) {
        // The local field count passed in by the subclass sets how many observable slots this
        // binding keeps.
        super(_bindingComponent, _root, _localFieldCount);
        this.quickLink1 = quickLink1;
        setContainedBinding(this.quickLink1);
        this.quickLink2 = quickLink2;
        setContainedBinding(this.quickLink2);
        this.quickLink3 = quickLink3;
        setContainedBinding(this.quickLink3);
        this.quickLink4 = quickLink4;
        setContainedBinding(this.quickLink4);
        this.quickLinks = quickLinks;
    }
    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.QuickLinksViewModel viewModel);
    public abstract void setCompact(boolean compact);
}

/*
 * Holds a LinearLayout and its TextView as public final fields, together with the
 * SimpleTextActionViewModel they display; subclasses provide the views and implement setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardSimpleTextActionContentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout simpleTextActionContent;
    @NonNull
    public final android.widget.TextView simpleTextActionText;
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel mViewModel;

    protected GuideCardSimpleTextActionContentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout simpleTextActionContent
        , android.widget.TextView simpleTextActionText
    ) {
        // The implementation passes 0 here, so no observable fields are tracked.
        super(_bindingComponent, _root, _localFieldCount);
        this.simpleTextActionContent = simpleTextActionContent;
        this.simpleTextActionText = simpleTextActionText;
    }

    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel viewModel);
}

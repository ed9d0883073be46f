/*
 * Holds a Button, its LinearLayout and a TextView as public final fields, along with the
 * SimpleTextButtonViewModel they display; subclasses supply the views and implement setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardSimpleTextButtonContentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button simpleTextButtonAction;
    @NonNull
    public final android.widget.LinearLayout simpleTextButtonContent;
    @NonNull
    public final android.widget.TextView simpleTextButtonText;
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel mViewModel;

    protected GuideCardSimpleTextButtonContentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button simpleTextButtonAction
        , android.widget.LinearLayout simpleTextButtonContent
        , android.widget.TextView simpleTextButtonText
    ) {
        // The implementation passes 0 observable fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.simpleTextButtonAction = simpleTextButtonAction;
        this.simpleTextButtonContent = simpleTextButtonContent;
        this.simpleTextButtonText = simpleTextButtonText;
    }

    /**
     * Implementations store the model and request a rebind rather than writing the views at once.
     */
    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel viewModel);
}

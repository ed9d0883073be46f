/*
 * Declares the two text views of one countdown unit and its bindable label and value strings;
 * EventCountdownUnitBindingImpl implements the setters and writes the strings into the views.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class EventCountdownUnitBinding extends ViewDataBinding {
    @NonNull
    public final com.pelnenix.view.StyledTextView countdownUnitLabel;
    @NonNull
    public final com.pelnenix.view.StyledTextView countdownUnitValue;
    @Bindable
    protected String mLabel;
    @Bindable
    protected String mValue;

    /**
     * The two text views come from the inflated layout and stay fixed for the binding's lifetime.
     * _localFieldCount is the number of observer slots the base class allocates.
     */
    protected EventCountdownUnitBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , com.pelnenix.view.StyledTextView countdownUnitLabel
        , com.pelnenix.view.StyledTextView countdownUnitValue
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.countdownUnitLabel = countdownUnitLabel;
        this.countdownUnitValue = countdownUnitValue;
    }
    public abstract void setLabel(@Nullable String Label);

    public abstract void setValue(@Nullable String Value);

}

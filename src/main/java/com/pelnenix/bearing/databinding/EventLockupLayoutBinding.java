/*
 * Declares the icon, container and title views of an event lockup and its bindable view model;
 * EventLockupLayoutBindingImpl implements setViewModel and fills these views from the view model.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class EventLockupLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView eventLockupIcon;
    @NonNull
    public final android.widget.LinearLayout eventLockupLayout;
    @NonNull
    public final android.widget.TextView eventLockupTitle;
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel mViewModel;

    /**
     * Each view reference is captured once here and is final. _localFieldCount sets how many
     * observer slots the base class allocates.
     */
    protected EventLockupLayoutBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView eventLockupIcon
        , android.widget.LinearLayout eventLockupLayout
        , android.widget.TextView eventLockupTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.eventLockupIcon = eventLockupIcon;
        this.eventLockupLayout = eventLockupLayout;
        this.eventLockupTitle = eventLockupTitle;
    }
    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel ViewModel);

}

/*
 * Holds the views of a schedule action card as public final fields: an icon, a heading, a
 * description and an action button inside a LinearLayout. It also holds the
 * ScheduleActionViewModel they display. Subclasses supply the views through the constructor and
 * implement setViewModel to store the model and schedule a rebind.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardScheduleActionBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView scheduleActionButton;
    @NonNull
    public final android.widget.TextView scheduleActionDescription;
    @NonNull
    public final android.widget.TextView scheduleActionHeading;
    @NonNull
    public final android.widget.ImageView scheduleActionIcon;
    @NonNull
    public final android.widget.LinearLayout scheduleActionLayout;
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel mViewModel;

    protected GuideCardScheduleActionBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView scheduleActionButton
        , android.widget.TextView scheduleActionDescription
        , android.widget.TextView scheduleActionHeading
        , android.widget.ImageView scheduleActionIcon
        , android.widget.LinearLayout scheduleActionLayout
    ) {
        // _localFieldCount is the number of observable fields the subclass tracks; the
        // implementation passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.scheduleActionButton = scheduleActionButton;
        this.scheduleActionDescription = scheduleActionDescription;
        this.scheduleActionHeading = scheduleActionHeading;
        this.scheduleActionIcon = scheduleActionIcon;
        this.scheduleActionLayout = scheduleActionLayout;
    }

    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel viewModel);
}

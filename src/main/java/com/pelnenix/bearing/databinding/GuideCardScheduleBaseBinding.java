/*
 * Holds the views of a dated schedule card as public final fields: day of week, two time lines,
 * name, location and a bottom padding view inside a LinearLayout. It also holds the DatedViewModel
 * they show. Subclasses pass the views to the constructor and implement setViewModel.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardScheduleBaseBinding extends ViewDataBinding {
    /**
     * This view is bound only through its visibility and carries no text.
     */
    @NonNull
    public final android.view.View scheduleBottomPadding;
    @NonNull
    public final android.widget.TextView scheduleDayOfWeek;
    @NonNull
    public final android.widget.LinearLayout scheduleLayout;
    @NonNull
    public final android.widget.TextView scheduleLocationName;
    @NonNull
    public final android.widget.TextView scheduleName;
    @NonNull
    public final android.widget.TextView scheduleTimeInfo1;
    @NonNull
    public final android.widget.TextView scheduleTimeInfo2;
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.DatedViewModel mViewModel;

    protected GuideCardScheduleBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.view.View scheduleBottomPadding
        , android.widget.TextView scheduleDayOfWeek
        , android.widget.LinearLayout scheduleLayout
        , android.widget.TextView scheduleLocationName
        , android.widget.TextView scheduleName
        , android.widget.TextView scheduleTimeInfo1
        , android.widget.TextView scheduleTimeInfo2
    ) {
        // _localFieldCount tells ViewDataBinding how many observable fields to track; the
        // implementation passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.scheduleBottomPadding = scheduleBottomPadding;
        this.scheduleDayOfWeek = scheduleDayOfWeek;
        this.scheduleLayout = scheduleLayout;
        this.scheduleLocationName = scheduleLocationName;
        this.scheduleName = scheduleName;
        this.scheduleTimeInfo1 = scheduleTimeInfo1;
        this.scheduleTimeInfo2 = scheduleTimeInfo2;
    }

    /**
     * Implementations store the model and request a rebind rather than writing the views directly.
     */
    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.DatedViewModel viewModel);
}

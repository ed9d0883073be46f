/*
 * Fills a dated schedule card from a DatedViewModel and sends taps on the whole card to its
 * navigateToDetailPage. setViewModel sets bit 0x1 and invalidateAll sets bit 0x2 in mDirtyFlags.
 * executeBindings takes and clears those bits, reads five strings and three show flags from the
 * model, and writes them to seven views. The model's flags show or hide the day of week, the
 * location and the bottom padding, while the name and both time lines are always written. Only a
 * 0x2 pass attaches the click listener.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GuideCardScheduleBaseBindingImpl extends GuideCardScheduleBaseBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x2.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final android.view.View.OnClickListener mCallback40;

    public GuideCardScheduleBaseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private GuideCardScheduleBaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.scheduleBottomPadding.setTag(null);
        this.scheduleDayOfWeek.setTag(null);
        this.scheduleLayout.setTag(null);
        this.scheduleLocationName.setTag(null);
        this.scheduleName.setTag(null);
        this.scheduleTimeInfo1.setTag(null);
        this.scheduleTimeInfo2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback40 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so a pending 0x1 is dropped; that is harmless
                // because 0x2 alone satisfies the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 24 is accepted and other ids return false; a model of the wrong type throws
        // ClassCastException at the cast.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.DatedViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.DatedViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared under the lock, so bits set by a concurrent
            // setViewModel survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDayOfWeek = null;
        java.lang.String viewModelTimeInfo1 = null;
        java.lang.String viewModelTimeInfo2 = null;
        java.lang.String viewModelName = null;
        java.lang.String viewModelLocationName = null;
        boolean viewModelShowDayOfWeek = false;
        boolean viewModelShowLocation = false;
        boolean viewModelShowBottomPadding = false;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.DatedViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves all strings null and all three flags false. The day of week,
                // location and bottom padding are then hidden, and the remaining texts are set to
                // null.
                if (viewModel != null) {
                    // read viewModel.dayOfWeek
                    viewModelDayOfWeek = viewModel.getDayOfWeek();
                    // read viewModel.timeInfo1
                    viewModelTimeInfo1 = viewModel.getTimeInfo1();
                    // read viewModel.timeInfo2
                    viewModelTimeInfo2 = viewModel.getTimeInfo2();
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                    // read viewModel.locationName
                    viewModelLocationName = viewModel.getLocationName();
                    // read viewModel.showDayOfWeek
                    viewModelShowDayOfWeek = viewModel.getShowDayOfWeek();
                    // read viewModel.showLocation
                    viewModelShowLocation = viewModel.getShowLocation();
                    // read viewModel.showBottomPadding
                    viewModelShowBottomPadding = viewModel.getShowBottomPadding();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.scheduleBottomPadding, viewModelShowBottomPadding);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleDayOfWeek, viewModelDayOfWeek);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.scheduleDayOfWeek, viewModelShowDayOfWeek);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleLocationName, viewModelLocationName);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.scheduleLocationName, viewModelShowLocation);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleName, viewModelName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleTimeInfo1, viewModelTimeInfo1);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleTimeInfo2, viewModelTimeInfo2);
        }
        // The listener never changes, so a pass for a new model (bit 0x1 only) skips it.
        if ((dirtyFlags & 0x2L) != 0) {

            this.scheduleLayout.setOnClickListener(mCallback40);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.DatedViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // Without a bound model the tap is ignored; otherwise the tapped card view is passed on.
        if (viewModelJavaLangObjectNull) {


            viewModel.navigateToDetailPage(callbackArg_0);
        }
    }
}

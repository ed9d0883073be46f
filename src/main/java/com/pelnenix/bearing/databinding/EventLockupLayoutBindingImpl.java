/*
 * Fills an event lockup from its view model: the event name becomes the title text, the icon URL
 * is loaded into the icon, and whether that URL is non-empty is passed to setViewVisibility for
 * the icon. Two dirty bits are used, 0x1 for a new view model and 0x2 for a full refresh, and
 * either bit redoes all three updates. The view model is stored but not observed, so changes
 * inside it appear only after another setViewModel or invalidateAll.
 */
package com.pelnenix.bearing.databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventLockupLayoutBindingImpl extends EventLockupLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public EventLockupLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the LinearLayout at 0, the icon at 1 and the title at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private EventLockupLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        this.eventLockupIcon.setTag(null);
        this.eventLockupLayout.setTag(null);
        this.eventLockupTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 24: viewModel
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel ViewModel) {
        // No updateRegistration is made, so property changes in the view model do not trigger a
        // rebind by themselves.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelEventIconUrlNotEmpty = false;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel viewModel = mViewModel;
        java.lang.String eventLockupViewModelEventName = null;
        java.lang.String viewModelEventIconUrl = null;

        // 0x3 covers both bits, so any pending change reads both getters.
        if ((dirtyFlags & 0x3L) != 0) {


                // A null view model leaves the URL and the name null; TextUtils.isEmpty(null) is
                // true, so the visibility flag becomes false.
                if (viewModel != null) {
                    // read viewModel.eventIconUrl
                    viewModelEventIconUrl = viewModel.getEventIconUrl();
                    // read viewModel.eventName
                    eventLockupViewModelEventName = viewModel.getEventName();
                }
            // For example, a null or empty URL gives false, and any non-empty URL gives true.
            viewModelEventIconUrlNotEmpty = !TextUtils.isEmpty(viewModelEventIconUrl);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The URL is passed to loadEventIcon even when it is empty, and visibility is decided
            // separately in the next call.
            com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModelKt.loadEventIcon(this.eventLockupIcon, viewModelEventIconUrl);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.eventLockupIcon, viewModelEventIconUrlNotEmpty);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eventLockupTitle, eventLockupViewModelEventName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

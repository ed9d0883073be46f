/*
 * Binds one quick link tile: a LinearLayout root that holds an icon and a title, driven by a
 * MoreListItemViewModel and a compact flag. The view model is registered for change events, and
 * onFieldChange maps its property ids 15, 10 and 33, or 0 for all of them, to dirty bits.
 * executeBindings then reloads the icon, resets the title, or resizes the icon and text for
 * compact mode, each only where a bit calls for it. Clicks on the root go through one callback
 * that forwards to whichever view model is current at click time.
 */
package com.pelnenix.bearing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;

public class QuickLinkItemBindingImpl extends QuickLinkItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // With no includes and no id-only views, mapBindings needs just three slots: root, icon
        // and title.
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Created once in the constructor with source id 1 and attached to the root on the first full
     * pass.
     */
    private final android.view.View.OnClickListener mCallback9;

    public QuickLinkItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private QuickLinkItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, slot 0, which holds the view model itself.
        super(bindingComponent, root, 1
            , (com.pelnenix.view.StyledTintableImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.quickLinkIcon.setTag(null);
        this.quickLinkTitle.setTag(null);
        setRootTag(root);
        mCallback9 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * 0x20 is part of every mask in executeBindings, so it refreshes all views and reattaches the
     * click listener.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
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

    /**
     * Id 24 carries the view model and id 2 the compact flag. The compact value is unboxed, so a
     * null passed for id 2 throws NullPointerException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel) variable);
        }
        else if (2 == variableId) {
            setCompact((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * updateRegistration comes first, so property changes from the new view model reach
     * onFieldChange as local field 0. Bit 0x1 then re-reads the icon data and the title.
     */
    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    /**
     * Bit 0x2 is tested only by the 0x22 mask, so toggling compact resizes the icon and text
     * without reloading the image or the title.
     */
    @Override
    public void setCompact(boolean Compact) {
        this.mCompact = Compact;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 sets 0x1, which every view-model group tests, so it refreshes everything. 15 and
     * 10 set 0x4 and 0x8, which the icon mask 0x2d covers, and 33 sets 0x10, which the title mask
     * 0x31 covers.
     */
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes a snapshot of the dirty bits and clears them under the lock, so changes made during
     * the pass wait for the next one.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAssetUrl = null;
        float quickLinkTitleAndroidDimensionQuickLinkTitleResourcesGetDimensionCompactQuickLinkTitleResourcesGetDimensionTextSizeXsmallQuickLinkTitleResourcesGetDimensionTextSizeTiny = 0f;
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel = mViewModel;
        boolean compact = mCompact;
        java.lang.String viewModelIconName = null;
        java.lang.String viewModelTitle = null;
        float quickLinkIconAndroidDimensionQuickLinkIconResourcesGetDimensionCompactQuickLinkIconResourcesGetDimensionIconSizeStandardQuickLinkIconResourcesGetDimensionIconSizeStandardWithWhitespace = 0f;

        // 0x3d is the union of the view-model bits; compact, bit 0x2, is handled separately below.
        if ((dirtyFlags & 0x3dL) != 0) {



            // Icon name and asset URL are read together because loadImage takes both.
            if ((dirtyFlags & 0x2dL) != 0) {

                    // read viewModel != null ? viewModel.assetUrl : null
                    viewModelAssetUrl = (viewModel != null) ? viewModel.getAssetUrl() : null;
                    // read viewModel != null ? viewModel.iconName : null
                    viewModelIconName = (viewModel != null) ? viewModel.getIconName() : null;
            }
            if ((dirtyFlags & 0x31L) != 0) {

                    // read viewModel != null ? viewModel.title : null
                    viewModelTitle = (viewModel != null) ? viewModel.getTitle() : null;
            }
        }
        // Example: compact true gives the icon icon_size_standard for both width and height and
        // the title text_size_xsmall; false gives icon_size_standard_with_whitespace and
        // text_size_tiny. getDimension returns each size in pixels from the view's own resources.
        if ((dirtyFlags & 0x22L) != 0) {

                if (compact) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }


                // read compact ? @dimen/icon_size_standard : @dimen/icon_size_standard_with_whitespace
                quickLinkIconAndroidDimensionQuickLinkIconResourcesGetDimensionCompactQuickLinkIconResourcesGetDimensionIconSizeStandardQuickLinkIconResourcesGetDimensionIconSizeStandardWithWhitespace = ((compact) ? (quickLinkIcon.getResources().getDimension(R.dimen.icon_size_standard)) : (quickLinkIcon.getResources().getDimension(R.dimen.icon_size_standard_with_whitespace)));
                // read compact ? @dimen/text_size_xsmall : @dimen/text_size_tiny
                quickLinkTitleAndroidDimensionQuickLinkTitleResourcesGetDimensionCompactQuickLinkTitleResourcesGetDimensionTextSizeXsmallQuickLinkTitleResourcesGetDimensionTextSizeTiny = ((compact) ? (quickLinkTitle.getResources().getDimension(R.dimen.text_size_xsmall)) : (quickLinkTitle.getResources().getDimension(R.dimen.text_size_tiny)));
        }
        // The listener is set only on full invalidation. Because it reads mViewModel at click
        // time, later setViewModel calls need no reattach.
        if ((dirtyFlags & 0x20L) != 0) {

            this.mboundView0.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0x22L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.setLayoutHeight(this.quickLinkIcon, quickLinkIconAndroidDimensionQuickLinkIconResourcesGetDimensionCompactQuickLinkIconResourcesGetDimensionIconSizeStandardQuickLinkIconResourcesGetDimensionIconSizeStandardWithWhitespace);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setLayoutWidth(this.quickLinkIcon, quickLinkIconAndroidDimensionQuickLinkIconResourcesGetDimensionCompactQuickLinkIconResourcesGetDimensionIconSizeStandardQuickLinkIconResourcesGetDimensionIconSizeStandardWithWhitespace);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setTextSize(this.quickLinkTitle, quickLinkTitleAndroidDimensionQuickLinkTitleResourcesGetDimensionCompactQuickLinkTitleResourcesGetDimensionTextSizeXsmallQuickLinkTitleResourcesGetDimensionTextSizeTiny);
        }
        if ((dirtyFlags & 0x2dL) != 0) {

            // Still called when the view model is null, with both values null.
            com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel.loadImage(this.quickLinkIcon, viewModelIconName, viewModelAssetUrl);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.quickLinkTitle.setText(viewModelTitle);
        }
    }
    /**
     * sourceId is ignored because this binding has only one callback; with no view model the click
     * does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.onClick(callbackArg_0);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x20.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

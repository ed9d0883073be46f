/*
 * Binds the social post photo layout to a SocialPostPhotoFragmentViewModel, setting the photo box
 * visibility, the thumbnail visibility and the thumbnail bitmap. setViewModel registers the view
 * model in observed slot 0. Its property changes come back through onFieldChange and are stored as
 * bits in mDirtyFlags. executeBindings takes and clears those bits and updates only the views
 * whose masks match. This layout has no click handling.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SocialPostPhotoFragmentBindingImpl extends SocialPostPhotoFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No views are looked up by id alone; all three bound views come from the tagged layout.
        sViewsWithIds = null;
    }
    /**
     * Bit 0x1 is a new or wholly changed view model, and 0x2, 0x4 and 0x8 are single properties.
     * Bit 0x10 is a full rebind set by invalidateAll.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public SocialPostPhotoFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SocialPostPhotoFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Of the three slots mapBindings was asked for, slot 0 is the root FrameLayout, slot 1 the
        // photo box and slot 2 the thumbnail.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.socialPostPhotoBox.setTag(null);
        this.socialPostPhotoThumbnail.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.socialsharing.views.SocialPostPhotoFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.socialsharing.views.SocialPostPhotoFragmentViewModel ViewModel) {
        // Registering the view model in slot 0 makes its property changes arrive through
        // onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.socialsharing.views.SocialPostPhotoFragmentViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.pelnenix.bearing.client.socialsharing.views.SocialPostPhotoFragmentViewModel ViewModel, int fieldId) {
        // Ids 0, 1, 9 and 12 map to bits 0x1, 0x2, 0x4 and 0x8. Bit 0x2 drives the thumbnail
        // visibility, 0x4 the photo box visibility and 0x8 the bitmap.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Other ids return false and leave the flags unchanged.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags under the lock keeps any bit set during this pass for the next
            // one.
            mDirtyFlags = 0;
        }
        int viewModelImageVisibility = 0;
        int viewModelPhotoBoxVisibility = 0;
        android.graphics.Bitmap viewModelThumbnail = null;
        com.pelnenix.bearing.client.socialsharing.views.SocialPostPhotoFragmentViewModel viewModel = mViewModel;

        // With a null view model, both visibilities stay 0, which is View.VISIBLE, and the bitmap
        // passed on is null.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x13L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.imageVisibility
                        viewModelImageVisibility = viewModel.getImageVisibility();
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.photoBoxVisibility
                        viewModelPhotoBoxVisibility = viewModel.getPhotoBoxVisibility();
                    }
            }
            // Example: a change to property 12 sets 0x8. 0x8 & 0x19 is non-zero while 0x8 & 0x13
            // and 0x8 & 0x15 are zero, so only the bitmap is read and set.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.thumbnail
                        viewModelThumbnail = viewModel.getThumbnail();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x15L) != 0) {
            // api target 1

            this.socialPostPhotoBox.setVisibility(viewModelPhotoBoxVisibility);
        }
        // The thumbnail's bitmap and visibility use separate masks, so a bitmap change does not
        // rewrite its visibility.
        if ((dirtyFlags & 0x19L) != 0) {
            // api target 1

            this.socialPostPhotoThumbnail.setImageBitmap(viewModelThumbnail);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // api target 1

            this.socialPostPhotoThumbnail.setVisibility(viewModelImageVisibility);
        }
    }
}

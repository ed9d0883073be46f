/*
 * Connects a "more" list-item view model to a row made of a root LinearLayout, a tintable icon and
 * a title. Setting the view model, or a change it reports, marks bits in mDirtyFlags and requests
 * a rebind. executeBindings then reads only the affected getters and pushes the results into the
 * views. The icon is loaded through the view model class's static loadImage from an icon name and
 * an asset URL, and taps on the row are passed to the view model's onClick.
 */
package com.pelnenix.bearing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class MoreListItemBindingImpl extends MoreListItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;

    public MoreListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 slots are the root LinearLayout (0), the tintable icon (1) and the title (2),
        // matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private MoreListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.pelnenix.view.StyledTintableImageView) bindings[1]
            , (com.pelnenix.view.StyledTextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.moreListItemIcon.setTag(null);
        this.moreListItemTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 (bit 4) is included in both read masks, 0x17 and 0x19, so a full
                // invalidation reloads the image and the title. On its own it also attaches the
                // click listener.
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
        // 24 is this binding's viewModel variable id. Other ids are rejected with false.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel ViewModel) {
        // Observer slot 0 now follows this view model, and its notifications come back through
        // onFieldChange.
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
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Property id 0 (all properties) maps to 0x1. Id 15 maps to 0x2 and id 10 to 0x4, and both
     * fall in the image mask 0x17. Id 33 maps to 0x8, which falls in the title mask 0x19.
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
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock so bits set by a change during this pass survive
            // into the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAssetUrl = null;
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel = mViewModel;
        java.lang.String viewModelIconName = null;
        java.lang.String viewModelTitle = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // The icon name and the asset URL are read together and passed to loadImage together.
            // A change to either one (0x2 or 0x4) reloads the image with both current values.
            if ((dirtyFlags & 0x17L) != 0) {

                    // With no view model both strings stay null and are still passed to loadImage.
                    if (viewModel != null) {
                        // read viewModel.assetUrl
                        viewModelAssetUrl = viewModel.getAssetUrl();
                        // read viewModel.iconName
                        viewModelIconName = viewModel.getIconName();
                    }
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {
            // api target 1

            this.mboundView0.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x17L) != 0) {
            // api target 1

            com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel.loadImage(this.moreListItemIcon, viewModelIconName, viewModelAssetUrl);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.moreListItemTitle, viewModelTitle);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The field is copied once, so a concurrent setViewModel cannot make the check and the
        // call see different objects.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.iconName
        flag 2 (0x3L): viewModel.assetUrl
        flag 3 (0x4L): viewModel.title
        flag 4 (0x5L): null
    flag mapping end*/
    //end
}

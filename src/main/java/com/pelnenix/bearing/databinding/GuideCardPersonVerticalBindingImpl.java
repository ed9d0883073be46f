/*
 * Binds a PersonViewModel to a vertical card with an avatar and a name, and forwards taps on the
 * whole card to the model's navigateToDetailPage. setViewModel sets bit 0x1 in mDirtyFlags,
 * invalidateAll sets bit 0x2, and both request a rebind. executeBindings then takes and clears the
 * bits, reads the image URL and display name, and writes both views. Only a 0x2 pass attaches the
 * click listener, and the click path reads mViewModel at the moment of the tap.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class GuideCardPersonVerticalBindingImpl extends GuideCardPersonVerticalBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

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
    private final android.view.View.OnClickListener mCallback13;

    public GuideCardPersonVerticalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are three slots: 0 is the root LinearLayout, 1 the avatar and 2 the name; with
        // both lookup tables null, mapBindings has no includes or id-only views to resolve.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private GuideCardPersonVerticalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnenix.view.RoundedLoadableImageView) bindings[1]
            , (com.pelnenix.view.StyledTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            );
        this.avatarImage.setTag(null);
        this.displayName.setTag(null);
        this.personLayoutVertical.setTag(null);
        setRootTag(root);
        // listeners
        mCallback13 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so a pending 0x1 bit is dropped; that is harmless
                // because 0x2 alone passes the 0x3 mask and rereads every value.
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
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel ViewModel) {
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
            // Taking and clearing the flags under the lock means a setViewModel arriving during
            // this pass sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDisplayName = null;
        java.lang.String viewModelImageUrl = null;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model both values stay null, so the avatar gets a null URL with
                // default_contact_avatar passed as placeholder, and the name gets null.
                if (viewModel != null) {
                    // read viewModel.displayName
                    viewModelDisplayName = viewModel.getDisplayName();
                    // read viewModel.imageUrl
                    viewModelImageUrl = viewModel.getImageUrl();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.loadImageWithPlaceHolder(this.avatarImage, viewModelImageUrl, R.drawable.default_contact_avatar);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.displayName, viewModelDisplayName);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.personLayoutVertical.setOnClickListener(mCallback13);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A tap while no model is bound does nothing.
        if (viewModelJavaLangObjectNull) {


            viewModel.navigateToDetailPage(callbackArg_0);
        }
    }
}

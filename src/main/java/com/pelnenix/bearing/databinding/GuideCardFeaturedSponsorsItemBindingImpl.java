/*
 * Binds a SponsorViewModel to a featured-sponsor tile. It loads the sponsor asset into an inner
 * image, uses the sponsor name as that image's content description and forwards tile clicks to
 * navigateToDetailPage. The setter (variable id 24) sets dirty bit 0x1 and invalidateAll sets bit
 * 0x2. executeBindings clears both under the lock, rebinds the image when either bit is set and
 * attaches the listener only on 0x2.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class GuideCardFeaturedSponsorsItemBindingImpl extends GuideCardFeaturedSponsorsItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1L;

    /**
     * The inner image has no public field. It is taken from slot 1 of the mapped bindings and kept
     * private to this class.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    @Nullable
    private final android.view.View.OnClickListener mCallback11;

    public GuideCardFeaturedSponsorsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 is the root FrameLayout and 1 is the image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private GuideCardFeaturedSponsorsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            );
        this.featuredSponsor.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 covers every check in executeBindings, so assigning it supersedes a
                // pending 0x1.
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
        // 24 is the view model variable id. Other ids leave the binding unchanged and return
        // false.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // ORed under the lock, so a queued full invalidation is kept.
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
            // Clearing here, inside the lock, lets a setter that runs during binding schedule a
            // fresh pass.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelName = null;
        java.lang.String viewModelAssetUrl = null;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model, the name and URL stay null. The content description is
                // cleared and a null URL goes to the image adapter.
                if (viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                    // read viewModel.assetUrl
                    viewModelAssetUrl = viewModel.getAssetUrl();
                }
        }
        // Attached only after invalidateAll. The callback reads mViewModel when the tile is
        // clicked.
        if ((dirtyFlags & 0x2L) != 0) {

            this.featuredSponsor.setOnClickListener(mCallback11);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // View.setContentDescription exists from API level 4, so the call is guarded by the
            // build SDK version.
            if (getBuildSdkInt() >= 4) {
                this.mboundView1.setContentDescription(viewModelName);
            }
            // Passes the featured-sponsor placeholder drawable with the asset URL.
            com.pelnenix.bearing.client.util.BindingAdaptersKt.loadImageWithPlaceHolder(this.mboundView1, viewModelAssetUrl, R.drawable.featured_sponsor_place_holder);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // A single read of mViewModel, so the check and the call use the same object. A click with
        // no model is a no-op.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.navigateToDetailPage(callbackArg_0);
        }
    }
}

/*
 * Binds a SpeakerViewModel to a horizontal person card. It loads the image with a default avatar
 * placeholder, sets the title and subtext, and forwards clicks on the outer layout to
 * navigateToDetailPage. The setter (variable id 24) sets dirty bit 0x1 and invalidateAll sets bit
 * 0x2. executeBindings clears both under the lock, refreshes content on either bit and attaches
 * the listener only on 0x2.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class GuideCardPersonBaseBindingImpl extends GuideCardPersonBaseBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The text container has an id but no binding expression, so it is mapped by id into slot
        // 4.
        sViewsWithIds.put(R.id.person_text_layout, 4);
    }

    private long mDirtyFlags = -1L;

    @Nullable
    private final android.view.View.OnClickListener mCallback30;

    public GuideCardPersonBaseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the outer layout, 1 the image, 2 the title, 3 the subtext and 4 the
        // id-only text container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private GuideCardPersonBaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnenix.view.RoundedLoadableImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (com.pelnenix.view.StyledTextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (com.pelnenix.view.StyledTextView) bindings[2]
            );
        // Only the four tagged views have their tags cleared. The text container was found by id.
        this.personImage.setTag(null);
        this.personLayoutHorizontal.setTag(null);
        this.personSubtext.setTag(null);
        this.personTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback30 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 is enough, because both masks in executeBindings include that bit.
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
        // 24 is the view model variable id, and anything else is reported as not set.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.SpeakerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.SpeakerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // ORed under the lock so that a pending full invalidation is not dropped.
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
            // Reading and clearing together lets a setter racing with this method queue another
            // pass.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelImageUrl = null;
        java.lang.String viewModelDisplayName = null;
        java.lang.String viewModelDescription = null;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.SpeakerViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model, all strings stay null: both texts are cleared and a null URL
                // goes to the image adapter.
                if (viewModel != null) {
                    // read viewModel.imageUrl
                    viewModelImageUrl = viewModel.getImageUrl();
                    // read viewModel.displayName
                    viewModelDisplayName = viewModel.getDisplayName();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.personLayoutHorizontal.setOnClickListener(mCallback30);
        }
        // Text is set without any visibility change, so an empty description still leaves the
        // subtext view in place.
        if ((dirtyFlags & 0x3L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.loadImageWithPlaceHolder(this.personImage, viewModelImageUrl, R.drawable.default_contact_avatar);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.personSubtext, viewModelDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.personTitle, viewModelDisplayName);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.SpeakerViewModel viewModel = mViewModel;



        // The model is read once, so the null check and the call match. Clicks with no model are
        // ignored.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.navigateToDetailPage(callbackArg_0);
        }
    }
}

/*
 * Shows the text of a SimpleTextActionViewModel in a text view and forwards taps on that text, not
 * on the surrounding layout, to the model's onTextClick. setViewModel sets bit 0x1 and
 * invalidateAll sets bit 0x2 in mDirtyFlags. executeBindings takes and clears them, rewrites the
 * text when either bit is set, and attaches the click listener only on a 0x2 pass.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GuideCardSimpleTextActionContentBindingImpl extends GuideCardSimpleTextActionContentBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Every bit is set until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final android.view.View.OnClickListener mCallback43;

    public GuideCardSimpleTextActionContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are two slots: 0 the root LinearLayout and 1 the text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private GuideCardSimpleTextActionContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        this.simpleTextActionContent.setTag(null);
        this.simpleTextActionText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback43 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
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
        // Any id other than 24 returns false, and a value of the wrong type fails the cast.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed field by field, so no field change here triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock keeps bits that are set during this pass for a later pass.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelText = null;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no model the text is set to null.
                if (viewModel != null) {
                    // read viewModel.text
                    viewModelText = viewModel.getText();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.simpleTextActionText, viewModelText);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The listener is attached to the text view only, so taps elsewhere in the layout are
            // not handled here.
            this.simpleTextActionText.setOnClickListener(mCallback43);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A tap with no bound model is ignored.
        if (viewModelJavaLangObjectNull) {


            viewModel.onTextClick(callbackArg_0);
        }
    }
}

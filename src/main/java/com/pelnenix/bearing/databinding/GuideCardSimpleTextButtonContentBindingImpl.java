/*
 * Binds a SimpleTextButtonViewModel to a card with a text view and a button. The text is shown
 * only when it is non-empty, the button gets the action text, and button taps go to the model's
 * onClick. setViewModel sets bit 0x1 and invalidateAll sets bit 0x2 in mDirtyFlags.
 * executeBindings takes and clears them, writes the texts when either bit is set, and attaches the
 * listener only on a 0x2 pass.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GuideCardSimpleTextButtonContentBindingImpl extends GuideCardSimpleTextButtonContentBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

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
    private final android.view.View.OnClickListener mCallback42;

    public GuideCardSimpleTextButtonContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are three slots: 0 the root LinearLayout, 1 the text view and 2 the button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private GuideCardSimpleTextButtonContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        this.simpleTextButtonAction.setTag(null);
        this.simpleTextButtonContent.setTag(null);
        this.simpleTextButtonText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback42 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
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
        // Id 24 is the only accepted variable; other ids return false, and a value of the wrong
        // type fails the cast.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel ViewModel) {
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
            // The flags are cleared under the lock, so bits set during this pass cause another
            // pass.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelText = null;
        java.lang.String viewModelActionText = null;
        boolean viewModelHasText = false;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves both strings null, so the text view is hidden and the button
                // text is set to null.
                if (viewModel != null) {
                    // read viewModel.text
                    viewModelText = viewModel.getText();
                    // read viewModel.actionText
                    viewModelActionText = viewModel.getActionText();
                }


                // read !TextUtils.isEmpty(viewModel.text)
                viewModelHasText = !android.text.TextUtils.isEmpty(viewModelText);
        }
        // Visibility uses TextUtils.isEmpty: a text of "Open" shows the view, while null or ""
        // hides it, though setText still runs in every case.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.simpleTextButtonAction, viewModelActionText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.simpleTextButtonText, viewModelText);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.simpleTextButtonText, viewModelHasText);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // Only the button is clickable here, and the listener never changes, so passes with
            // only bit 0x1 skip it.
            this.simpleTextButtonAction.setOnClickListener(mCallback42);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // The tap is ignored when no model is bound; otherwise the tapped button is passed to
        // onClick.
        if (viewModelJavaLangObjectNull) {


            viewModel.onClick(callbackArg_0);
        }
    }
}

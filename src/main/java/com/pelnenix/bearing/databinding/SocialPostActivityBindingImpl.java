/*
 * Binds the social post layout to a SocialPostActivityViewModel. The edit box shows the view
 * model's text, and a counter shows its character count in a chosen color. The submit button takes
 * its enabled state, colors and click handler from the same view model. setViewModel registers the
 * view model as observed field 0, so each property change arrives through onFieldChange and
 * becomes one bit of mDirtyFlags. executeBindings takes the collected bits and refreshes only the
 * views whose masks overlap them. A click on the submit button calls onShareButtonClicked on the
 * current view model.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class SocialPostActivityBindingImpl extends SocialPostActivityBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The toolbar has no bound values, so it is found by its id and placed in slot 4 of the
        // bindings array.
        sViewsWithIds.put(R.id.toolbar, 4);
    }
    /**
     * Bit 0x1 is a new or wholly changed view model, bits 0x2 to 0x20 are single properties, and
     * 0x40 is a full rebind. The all-ones start value is replaced by invalidateAll in the
     * constructor.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public SocialPostActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SocialPostActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves one observed slot, which setViewModel fills with the
        // view model.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.Button) bindings[3]
            , (com.pelnenix.view.util.CCToolbar) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.socialPostCharCount.setTag(null);
        this.socialPostEditBox.setTag(null);
        this.socialPostSubmitButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Runs after the callback exists, so the first binding pass can attach it to the submit
        // button.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x40 is set, but every mask in executeBindings includes 0x40, so a full
                // rebind refreshes all views and the listener.
                mDirtyFlags = 0x40L;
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
            setViewModel((com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel ViewModel) {
        // Moves observed slot 0 to the new view model, so its property changes reach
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
        // Only slot 0 is registered, so any other local field id is ignored with false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel ViewModel, int fieldId) {
        // fieldId 0 stands for all properties. It sets 0x1, which every refresh mask includes, so
        // all values are reread.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // An unmatched property id returns false and sets no bit, so no rebind follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so changes that arrive while the views
            // are being updated are kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelText = null;
        int viewModelCharCount = 0;
        java.lang.String stringValueOfViewModelCharCount = null;
        int viewModelCharCountTextColor = 0;
        int contextCompatGetColorContextViewModelCharCountTextColor = 0;
        boolean viewModelSubmitButtonEnabled = false;
        int viewModelSubmitButtonBackgroundColor = 0;
        int contextCompatGetColorContextViewModelSubmitButtonBackgroundColor = 0;
        int viewModelSubmitButtonTextColor = 0;
        int contextCompatGetColorContextViewModelSubmitButtonTextColor = 0;
        com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel viewModel = mViewModel;

        // 0x7f is the union of all seven bits, so any dirty bit enters the read phase.
        if ((dirtyFlags & 0x7fL) != 0) {


            // No single property maps to the text. The edit box is rewritten only on a new or
            // wholly changed view model, or on a full rebind.
            if ((dirtyFlags & 0x41L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.text
                        viewModelText = viewModel.getText();
                    }
            }
            // With a null view model the count stays 0, so the counter shows "0". A count of 140
            // would show "140".
            if ((dirtyFlags & 0x43L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.charCount
                        viewModelCharCount = viewModel.getCharCount();
                    }


                    // read String.valueOf(viewModel.charCount)
                    stringValueOfViewModelCharCount = java.lang.String.valueOf(viewModelCharCount);
            }
            // The view model supplies a color resource id. ContextCompat.getColor resolves it
            // against the root view's context into a color value before it reaches setTextColor.
            if ((dirtyFlags & 0x45L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.charCountTextColor
                        viewModelCharCountTextColor = viewModel.getCharCountTextColor();
                    }


                    // read ContextCompat.getColor(context, viewModel.charCountTextColor)
                    contextCompatGetColorContextViewModelCharCountTextColor = androidx.core.content.ContextCompat.getColor(getRoot().getContext(), viewModelCharCountTextColor);
            }
            if ((dirtyFlags & 0x49L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.submitButtonEnabled
                        viewModelSubmitButtonEnabled = viewModel.isSubmitButtonEnabled();
                    }
            }
            // Example: if only property 11 changed, dirtyFlags is 0x10. 0x10 & 0x51 is non-zero
            // but 0x10 & 0x61 is zero, so only the background color is resolved and applied.
            if ((dirtyFlags & 0x51L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.submitButtonBackgroundColor
                        viewModelSubmitButtonBackgroundColor = viewModel.getSubmitButtonBackgroundColor();
                    }


                    // read ContextCompat.getColor(context, viewModel.submitButtonBackgroundColor)
                    contextCompatGetColorContextViewModelSubmitButtonBackgroundColor = androidx.core.content.ContextCompat.getColor(getRoot().getContext(), viewModelSubmitButtonBackgroundColor);
            }
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.submitButtonTextColor
                        viewModelSubmitButtonTextColor = viewModel.getSubmitButtonTextColor();
                    }


                    // read ContextCompat.getColor(context, viewModel.submitButtonTextColor)
                    contextCompatGetColorContextViewModelSubmitButtonTextColor = androidx.core.content.ContextCompat.getColor(getRoot().getContext(), viewModelSubmitButtonTextColor);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x43L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.socialPostCharCount, stringValueOfViewModelCharCount);
        }
        // Reads and writes use the same masks, so a view is written only when its value was read
        // in this pass.
        if ((dirtyFlags & 0x45L) != 0) {
            // api target 1

            this.socialPostCharCount.setTextColor(contextCompatGetColorContextViewModelCharCountTextColor);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.socialPostEditBox, viewModelText);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            // api target 1

            this.socialPostSubmitButton.setBackgroundColor(contextCompatGetColorContextViewModelSubmitButtonBackgroundColor);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // api target 1

            this.socialPostSubmitButton.setEnabled(viewModelSubmitButtonEnabled);
        }
        // The click listener is attached only on a full rebind, since the callback object never
        // changes.
        if ((dirtyFlags & 0x40L) != 0) {
            // api target 1

            this.socialPostSubmitButton.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // api target 1

            this.socialPostSubmitButton.setTextColor(contextCompatGetColorContextViewModelSubmitButtonTextColor);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel viewModel = mViewModel;



        // Copying mViewModel to a local keeps the null check and the call on the same object. With
        // no view model, the click is ignored.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onShareButtonClicked(getRoot().getContext());
        }
    }
}

/*
 * Binds a login prompt layout to a SecureLoginPromptViewModel. The layout shows the view model's
 * event icon URL and event name, and a click on the login button calls the view model's login
 * method. Setting a view model or calling invalidateAll sets bits in mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits and pushes only the affected values to
 * the views. No observable fields are registered, so changes made inside the view model reach the
 * views only when the view model is set again or everything is invalidated.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class SecureLoginPromptBindingImpl extends SecureLoginPromptBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The cancel button is found by its id and placed in slot 4 of the bindings array.
        sViewsWithIds.put(R.id.secure_login_prompt_cancel_button, 4);
    }
    /**
     * Bit 0x1 means the view model was replaced and bit 0x2 means a full rebind. The all-ones
     * start value is overwritten by invalidateAll at the end of the constructor.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public SecureLoginPromptBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * Slots 1 to 4 of the bindings array become the icon, event name, login button and cancel
     * button. A local field count of 0 means nothing is observed.
     */
    private SecureLoginPromptBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tags on the bound views removes the markers mapBindings used to find them.
        this.mboundView0.setTag(null);
        this.secureLoginPromptEventIcon.setTag(null);
        this.secureLoginPromptEventName.setTag(null);
        this.secureLoginPromptLoginButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Runs last so the first executeBindings pass sees the full-rebind bit and sets every
        // view, including the click listener.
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
            // Any set bit, from a new view model or from a full invalidation, counts as pending
            // work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, so the caller can tell that the variable does not belong to
        // this layout.
        if (13 == variableId) {
            setSecureViewModel((com.pelnenix.bearing.client.account.SecureLoginPromptViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSecureViewModel(@Nullable com.pelnenix.bearing.client.account.SecureLoginPromptViewModel SecureViewModel) {
        this.mSecureViewModel = SecureViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock keeps any bit set by another thread during
        // binding for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String secureViewModelEventIconUrl = null;
        java.lang.String secureViewModelEventName = null;
        com.pelnenix.bearing.client.account.SecureLoginPromptViewModel secureViewModel = mSecureViewModel;

        // Mask 0x3 covers both a replaced view model and a full rebind. With a null view model,
        // both strings stay null and are still passed to loadImage and setText.
        if ((dirtyFlags & 0x3L) != 0) {



                if (secureViewModel != null) {
                    // read secureViewModel.eventIconUrl
                    secureViewModelEventIconUrl = secureViewModel.getEventIconUrl();
                    // read secureViewModel.eventName
                    secureViewModelEventName = secureViewModel.getEventName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            com.pelnenix.bearing.client.util.BindingAdaptersKt.loadImage(this.secureLoginPromptEventIcon, secureViewModelEventIconUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secureLoginPromptEventName, secureViewModelEventName);
        }
        // The listener is set only on a full rebind, bit 0x2, because mCallback1 never changes.
        // Replacing the view model alone sets 0x1 and skips this step.
        if ((dirtyFlags & 0x2L) != 0) {
            // api target 1

            this.secureLoginPromptLoginButton.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // secureViewModel != null
        boolean secureViewModelJavaLangObjectNull = false;
        // secureViewModel
        com.pelnenix.bearing.client.account.SecureLoginPromptViewModel secureViewModel = mSecureViewModel;



        // Reading mViewModel once into a local keeps the null check and the login call on the same
        // object, even if the view model is replaced meanwhile. With no view model, the click does
        // nothing.
        secureViewModelJavaLangObjectNull = (secureViewModel) != (null);
        if (secureViewModelJavaLangObjectNull) {


            secureViewModel.login();
        }
    }
}

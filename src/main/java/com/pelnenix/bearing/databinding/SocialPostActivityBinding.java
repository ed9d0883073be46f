/*
 * Declares the view references and the view model slot for the social post screen layout, and
 * inflates that layout through DataBindingUtil. Subclasses supply setViewModel and the rebinding
 * logic. The views are fixed at construction and exposed as final fields.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;

public abstract class SocialPostActivityBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView socialPostCharCount;
    @NonNull
    public final android.widget.EditText socialPostEditBox;
    @NonNull
    public final android.widget.Button socialPostSubmitButton;
    @NonNull
    public final com.pelnenix.view.util.CCToolbar toolbar;
    @Bindable
    protected com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel mViewModel;

    /**
     * Passes the root and the local field count to ViewDataBinding, then stores each view found in
     * the inflated layout.
     */
    protected SocialPostActivityBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView socialPostCharCount
        , android.widget.EditText socialPostEditBox
        , android.widget.Button socialPostSubmitButton
        , com.pelnenix.view.util.CCToolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.socialPostCharCount = socialPostCharCount;
        this.socialPostEditBox = socialPostEditBox;
        this.socialPostSubmitButton = socialPostSubmitButton;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel viewModel);

    @NonNull
    public static SocialPostActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with whatever default DataBindingComponent
        // DataBindingUtil holds.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SocialPostActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent component) {
        // DataBindingUtil picks the concrete binding class for R.layout.social_post_activity. The
        // type argument assumes that this layout yields a SocialPostActivityBinding.
        return androidx.databinding.DataBindingUtil.<SocialPostActivityBinding>inflate(inflater, R.layout.social_post_activity, root, attachToRoot, component);
    }

}

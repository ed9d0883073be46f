/*
 * Declares the binding type for the secure_login_prompt layout: public handles to a cancel button,
 * a login button, an event icon and an event name text, plus a bindable SecureLoginPromptViewModel
 * field. The field is named secureViewModel, so it is set through setSecureViewModel rather than
 * setViewModel. Two static inflate methods return the binding DataBindingUtil creates for the
 * layout, one with a given DataBindingComponent and one with the default.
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

public abstract class SecureLoginPromptBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button secureLoginPromptCancelButton;
    @NonNull
    public final android.widget.ImageView secureLoginPromptEventIcon;
    @NonNull
    public final android.widget.TextView secureLoginPromptEventName;
    @NonNull
    public final android.widget.Button secureLoginPromptLoginButton;
    @Bindable
    protected com.pelnenix.bearing.client.account.SecureLoginPromptViewModel mSecureViewModel;

    /**
     * The subclass supplies the four views from its mapped binding array along with its observer
     * slot count. Each is kept in a final field.
     */
    protected SecureLoginPromptBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button secureLoginPromptCancelButton
        , android.widget.ImageView secureLoginPromptEventIcon
        , android.widget.TextView secureLoginPromptEventName
        , android.widget.Button secureLoginPromptLoginButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.secureLoginPromptCancelButton = secureLoginPromptCancelButton;
        this.secureLoginPromptEventIcon = secureLoginPromptEventIcon;
        this.secureLoginPromptEventName = secureLoginPromptEventName;
        this.secureLoginPromptLoginButton = secureLoginPromptLoginButton;
    }

    /**
     * Implementations store the view model, which may be null, and schedule a rebind of the views
     * that depend on it.
     */
    public abstract void setSecureViewModel(@Nullable com.pelnenix.bearing.client.account.SecureLoginPromptViewModel secureViewModel);

    @NonNull
    public static SecureLoginPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the app-wide default component, which may be null.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SecureLoginPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent component) {
        // Inflates R.layout.secure_login_prompt, attaches it to root only when attachToRoot is
        // true, and returns its typed binding.
        return androidx.databinding.DataBindingUtil.<SecureLoginPromptBinding>inflate(inflater, R.layout.secure_login_prompt, root, attachToRoot, component);
    }

}

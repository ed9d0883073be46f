/*
 * Holds the four views of the login prompt (an event icon, the event name, a login button and a
 * not-now button) and offers inflate helpers for the login_prompt layout. No bindable variables
 * are declared, so callers fill the views and attach click handlers directly through these fields.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;

public abstract class LoginPromptBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView loginPromptEventIcon;
    @NonNull
    public final android.widget.TextView loginPromptEventName;
    @NonNull
    public final android.widget.Button loginPromptLoginButton;
    @NonNull
    public final android.widget.Button loginPromptNotNowButton;

    protected LoginPromptBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView loginPromptEventIcon
        , android.widget.TextView loginPromptEventName
        , android.widget.Button loginPromptLoginButton
        , android.widget.Button loginPromptNotNowButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loginPromptEventIcon = loginPromptEventIcon;
        this.loginPromptEventName = loginPromptEventName;
        this.loginPromptLoginButton = loginPromptLoginButton;
        this.loginPromptNotNowButton = loginPromptNotNowButton;
    }
    /**
     * Delegates to the four-argument form with the default component from DataBindingUtil, which
     * may be null when none has been set.
     */
    @NonNull
    public static LoginPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LoginPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent component) {
        // With attachToRoot false the inflated view is not added to root and the caller must add
        // it; with true it becomes a child of root.
        return androidx.databinding.DataBindingUtil.<LoginPromptBinding>inflate(inflater, R.layout.login_prompt, root, attachToRoot, component);
    }

}

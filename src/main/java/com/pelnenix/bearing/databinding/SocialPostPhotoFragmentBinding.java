/*
 * Declares the two image views and the view model slot for the social post photo layout. It
 * inflates R.layout.social_post_photo_fragment through DataBindingUtil, with or without a
 * caller-chosen DataBindingComponent. Subclasses provide setViewModel and the binding of view
 * model values to the photo box and the thumbnail.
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

public abstract class SocialPostPhotoFragmentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView socialPostPhotoBox;
    @NonNull
    public final android.widget.ImageView socialPostPhotoThumbnail;
    @Bindable
    protected com.pelnenix.bearing.client.socialsharing.views.SocialPostPhotoFragmentViewModel mViewModel;

    /**
     * Hands the root and the observed field count to ViewDataBinding, and keeps the two image
     * views found in the layout.
     */
    protected SocialPostPhotoFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView socialPostPhotoBox
        , android.widget.ImageView socialPostPhotoThumbnail
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.socialPostPhotoBox = socialPostPhotoBox;
        this.socialPostPhotoThumbnail = socialPostPhotoThumbnail;
    }

    public abstract void setViewModel(@Nullable com.pelnenix.bearing.client.socialsharing.views.SocialPostPhotoFragmentViewModel viewModel);

    @NonNull
    public static SocialPostPhotoFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SocialPostPhotoFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<SocialPostPhotoFragmentBinding>inflate(inflater, R.layout.social_post_photo_fragment, root, attachToRoot, component);
    }

}

/*
 * Declares the views of a guide card (container, header with title and divider, content area,
 * footer with icon and title) and a bindable card. It also inflates the guide_card_base layout
 * into a binding of this type.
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

public abstract class GuideCardBaseBinding extends ViewDataBinding {
    @NonNull
    public final androidx.cardview.widget.CardView cardContainer;
    @NonNull
    public final android.widget.LinearLayout cardContent;
    @NonNull
    public final android.widget.RelativeLayout cardFooter;
    @NonNull
    public final android.widget.ImageView cardFooterIcon;
    @NonNull
    public final android.widget.TextView cardFooterTitle;
    @NonNull
    public final android.widget.RelativeLayout cardHeader;
    @NonNull
    public final com.pelnenix.view.StyledView cardHeaderDivider;
    @NonNull
    public final android.widget.TextView cardHeaderTitle;
    @Bindable
    protected com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard mCard;

    /**
     * Each view reference is wired once here and kept in a final field for the binding's lifetime.
     */
    protected GuideCardBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , androidx.cardview.widget.CardView cardContainer
        , android.widget.LinearLayout cardContent
        , android.widget.RelativeLayout cardFooter
        , android.widget.ImageView cardFooterIcon
        , android.widget.TextView cardFooterTitle
        , android.widget.RelativeLayout cardHeader
        , com.pelnenix.view.StyledView cardHeaderDivider
        , android.widget.TextView cardHeaderTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardContainer = cardContainer;
        this.cardContent = cardContent;
        this.cardFooter = cardFooter;
        this.cardFooterIcon = cardFooterIcon;
        this.cardFooterTitle = cardFooterTitle;
        this.cardHeader = cardHeader;
        this.cardHeaderDivider = cardHeaderDivider;
        this.cardHeaderTitle = cardHeaderTitle;
    }
    @NonNull
    public static GuideCardBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static GuideCardBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent component) {
        // DataBindingUtil inflates guide_card_base and returns the binding it maps to that layout.
        // root and attachToRoot behave as in LayoutInflater.inflate.
        return androidx.databinding.DataBindingUtil.<GuideCardBaseBinding>inflate(inflater, R.layout.guide_card_base, root, attachToRoot, component);
    }

}

/*
 * Exposes a LaunchItem's name, icon name and asset URL to data binding, and opens that item's
 * screen on a click. The static binding adapter builds an ImageSource from the icon name and asset
 * URL. It shows and loads the image only when the built source has an asset URL.
 */
package com.pelnenix.bearing.client.eventguide.more;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.view.StyledTintableImageView;
import com.pelnenix.view.util.ImageSource;

/**
 * ViewModel for the single List Item in the More Tab list
 */
public class MoreListItemViewModel extends BaseObservable {

    /**
     * Set only through newInstance; every getter and onClick dereference it.
     */
    private LaunchItem launchItem;

    public static MoreListItemViewModel newInstance(LaunchItem launchItem){
        MoreListItemViewModel viewModel = new MoreListItemViewModel();
        viewModel.launchItem = launchItem;
        return viewModel;
    }

    @Bindable
    public String getTitle() {
        return launchItem.getDisplayName();
    }

    @Bindable
    public String getIconName() {
        return launchItem.getIconName();
    }

    @Bindable
    public String getAssetUrl() {
        return launchItem.getAssetUrl();
    }

    /**
     * Runs only when a view sets both attributes, and the names must match the layout's attribute
     * names exactly.
     */
    @BindingAdapter({"iconName", "assertUrl"})
    public static void loadImage(StyledTintableImageView imageView, String iconName, String assertUrl) {

        ImageSource.Builder imageBuilder = new ImageSource.Builder().assetUrl(assertUrl);
        imageBuilder.iconName(iconName);
        ImageSource imageSource = imageBuilder.build();

        // With no asset URL the view is set to GONE, so it takes no space even if an icon name is
        // set. The visibility checks skip needless updates.
        if (imageSource.getAssetUrl() != null) {
            if (imageView.getVisibility() != View.VISIBLE) {
                imageView.setVisibility(View.VISIBLE);
            }
            imageView.setTintColorRes(R.color.event_icons_tint);
            imageView.setImageSource(imageSource);
            imageView.loadImage();
        } else {
            if (imageView.getVisibility() != View.GONE) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gets the access handler from the clicked view's context and passes it to the navigation
     * helper along with this item.
     */
    public void onClick(View view) {
        AccessHandler accessHandler = AccessHandler.get(view.getContext());
        NavigationHelper.navigateToMoreListItem(accessHandler, launchItem);
    }
}

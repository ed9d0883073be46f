/*
 * Wraps one MeListItem for data binding, exposing its title, icon and badge, and opens its url
 * when the row is tapped.
 */
package com.pelnenix.bearing.client.eventguide.me.viewmodel;

import android.content.Context;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.me.model.MeListItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.client.util.BadgeCounter;

/**
 * ViewModel for a single row of the 'Me' tab list: icon, title and badge; a tap opens the row's screen.
 */
public class MeListItemViewModel extends BaseObservable {

    private MeListItem meListItem;

    /**
     * Build instances with newInstance; every getter reads meListItem, so a wrapper without an
     * item fails on its first binding.
     */
    public static MeListItemViewModel newInstance(MeListItem meListItem) {
        MeListItemViewModel viewModel = new MeListItemViewModel();
        viewModel.meListItem = meListItem;
        return viewModel;
    }

    @Bindable
    public String getTitle() {
        return meListItem.getTitle();
    }

    @Bindable
    @DrawableRes
    public int getIcon() {
        return meListItem.getIcon();
    }

    @Bindable
    public String getBadgeCount() {
        return BadgeCounter.getCountString(meListItem.getBadgeCount());
    }

    @Bindable
    public boolean isBadged() {
        // False for a count of 0 or less, so a zero count is not badged.
        return meListItem.getBadgeCount() > 0;
    }

    public String getContentDescription(Context context) {
        if (!isBadged()) {
            return meListItem.getTitle();
        }
        // Badged rows use a plural resource picked by the count and filled with the title and then
        // the count.
        return context.getResources().getQuantityString(R.plurals.description_profile_tab_list_item_badged,
                meListItem.getBadgeCount(), meListItem.getTitle(), meListItem.getBadgeCount());
    }

    public void onClick(View view) {
        AccessHandler accessHandler = AccessHandler.get(view.getContext());
        // Hands the row's url, with the AccessHandler of the view's context, to NavigationHelper,
        // which opens the screen.
        NavigationHelper.navigateToProfileListItem(accessHandler, meListItem.getUrl());
    }
}

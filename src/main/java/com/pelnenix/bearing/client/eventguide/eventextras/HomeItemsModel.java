package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;

import com.pelnenix.bearing.R;

/**
 * The side navigation's "home" row, which leads to the event's home page. It has no items.
 */
public class HomeItemsModel extends RowItemsModel {

    public HomeItemsModel(Context context, NavigationItemViewBinder viewBinder) {
        super(viewBinder, context.getString(R.string.side_nav_home), "nx://home", R.drawable.icon_home);
    }
}

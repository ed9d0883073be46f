package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import org.json.JSONObject;

/**
 * The side navigation's "home" row, which leads to the event's home page. It has no items.
 */
public class HomeItemsModel extends NavigationItemsModel {

    private final NavigationItemViewBinder viewBinder;
    private final JSONObject headerItem;

    public HomeItemsModel(Context context, NavigationItemViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        headerItem = createItem(context.getString(R.string.side_nav_home), "nx://home", R.drawable.icon_home);
    }

    @Override
    public int getHeaderViewLayoutRes() {
        return R.layout.list_item_side_nav;
    }

    @Override
    public View bindHeaderView(LayoutInflater inflater, View rowView, ViewGroup parent, ColorSetter colorSetter,
                               boolean isExpanded) {
        return viewBinder.bindView(inflater, headerItem, rowView, parent);
    }

    String getUrl() {
        return headerItem.optString(KEY_URL);
    }
}

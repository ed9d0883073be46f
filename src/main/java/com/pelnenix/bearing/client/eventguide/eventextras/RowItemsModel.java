/*
 * Builds one header row from a title, url and icon, and binds it with the shared
 * NavigationItemViewBinder in the same row layout the items use. It ignores the colour setter and
 * the expanded flag.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import org.json.JSONObject;

/**
 * A group of the side navigation that is a single row (its header) leading to a url. It has no items.
 */
abstract class RowItemsModel extends NavigationItemsModel {

    private final NavigationItemViewBinder viewBinder;
    /**
     * Built once; subclasses may add keys to it, as the notifications row does with its badge
     * text.
     */
    protected final JSONObject headerItem;

    RowItemsModel(NavigationItemViewBinder viewBinder, String title, String url, int iconRes) {
        this.viewBinder = viewBinder;
        headerItem = createItem(title, url, iconRes);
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
        // optString gives an empty string when the row has no url.
        return headerItem.optString(KEY_URL);
    }
}

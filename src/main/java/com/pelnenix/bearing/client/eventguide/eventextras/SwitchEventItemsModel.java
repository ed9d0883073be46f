package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import org.json.JSONObject;

/**
 * The side navigation's "switch event" row, which leads back to the event directory. It has no items.
 */
public class SwitchEventItemsModel extends NavigationItemsModel {

    private final NavigationItemViewBinder viewBinder;
    private final JSONObject headerItem;

    public SwitchEventItemsModel(Context context, NavigationItemViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        headerItem = createItem(context.getString(R.string.side_nav_switch_event), "nx://eventDirectory",
                R.drawable.icon_events);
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
}

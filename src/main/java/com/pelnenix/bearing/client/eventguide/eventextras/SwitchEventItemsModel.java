package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;

import com.pelnenix.bearing.R;

/**
 * The side navigation's "switch event" row, which leads back to the event directory. It has no items.
 */
public class SwitchEventItemsModel extends RowItemsModel {

    public SwitchEventItemsModel(Context context, NavigationItemViewBinder viewBinder) {
        super(viewBinder, context.getString(R.string.side_nav_switch_event), "nx://eventDirectory",
                R.drawable.icon_events);
    }
}

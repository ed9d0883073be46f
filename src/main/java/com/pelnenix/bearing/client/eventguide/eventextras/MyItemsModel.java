package com.pelnenix.bearing.client.eventguide.eventextras;


import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.me.model.MeListItem;
import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.BadgeCounter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The side navigation's "my items" section: the user's own pages that the event offers, as the Me tab lists them
 * ({@link MeListViewModel#buildMyItems}). Its expanded state is kept in the event's "isMyItemsExpanded".
 */
public class MyItemsModel extends SectionItemsModel {

    public MyItemsModel(Event event) {
        super(event, "isMyItemsExpanded", R.string.side_nav_my_items);
        populateItems();
    }

    @Override
    public void populateItems() {
        List<JSONObject> items = new ArrayList<>();
        for (MeListItem item : MeListViewModel.buildMyItems(event)) {
            JSONObject json = createItem(item.getTitle(), item.getUrl(), item.getIcon());
            try {
                json.put(KEY_BADGE_TEXT, BadgeCounter.getCountString(item.getBadgeCount()));
            } catch (JSONException e) {
            }
            items.add(json);
        }
        setItems(items);
    }
}

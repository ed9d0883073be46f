package com.pelnenix.bearing.client.eventguide.eventextras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.me.model.MeListItem;
import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListViewModel;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.BadgeCounter;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The side navigation's "my items" section: the user's own pages that the event offers, as the Me tab lists them
 * ({@link MeListViewModel#buildMyItems}). Its expanded state is kept in the event's "isMyItemsExpanded".
 */
public class MyItemsModel extends NavigationItemsModel {

    private static final String EXPANDED_PREFERENCE = "isMyItemsExpanded";

    private final Event event;

    public MyItemsModel(Event event) {
        this.event = event;
        populateItems();
    }

    @Override
    public int getHeaderViewLayoutRes() {
        return R.layout.list_item_side_nav_section;
    }

    @Override
    public View bindHeaderView(LayoutInflater inflater, View rowView, ViewGroup parent, ColorSetter colorSetter,
                               boolean isExpanded) {
        return bindSectionHeaderView(inflater, rowView, parent, colorSetter, R.string.side_nav_my_items, isExpanded);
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

    @Override
    public boolean getExpandedState() {
        return PreferencesHelper.getBooleanPreferenceForEvent(event.getOid(), EXPANDED_PREFERENCE);
    }

    @Override
    public void onExpanded() {
        PreferencesHelper.setBooleanPreferenceForEvent(event.getOid(), EXPANDED_PREFERENCE, true);
    }

    @Override
    public void onCollapsed() {
        PreferencesHelper.setBooleanPreferenceForEvent(event.getOid(), EXPANDED_PREFERENCE, false);
    }
}

package com.pelnenix.bearing.client.eventguide.eventextras;

import android.net.Uri;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The side navigation's "event guide" section: the event's launch items that the user may see, reloaded when the
 * user's group restrictions change (until {@link #onStop()}). Its expanded state is kept in the event's
 * "isEventGuideExpanded".
 */
public class EventGuideItemsModel extends SectionItemsModel implements UriChangeObserver.ChangeObserver {

    private final UriChangeObserver uriChangeObserver;
    private final Uri groupRestrictionsUri;
    private Map<String, LaunchItem> launchItems = new HashMap<>();

    public EventGuideItemsModel(Event event, UriChangeObserver uriChangeObserver) {
        super(event, "isEventGuideExpanded", R.string.side_nav_event_guide);
        this.uriChangeObserver = uriChangeObserver;
        groupRestrictionsUri = EventContentProvider.buildEntityUri(event, "group-restrictions").build();
        populateItems();
        uriChangeObserver.addUriObserver(groupRestrictionsUri, this);
    }

    @Override
    public void populateItems() {
        List<JSONObject> items = new ArrayList<>();
        Map<String, LaunchItem> itemsByOid = new HashMap<>();
        for (LaunchItem launchItem : LaunchItem.getAllViewableItems()) {
            JSONObject item = new JSONObject();
            try {
                item.put(KEY_TITLE, launchItem.getDisplayName());
                item.put(KEY_URL, launchItem.getUrl());
                item.put(KEY_ICON_NAME, launchItem.getIconName());
                item.put(KEY_THEMED_ICON_NAME, launchItem.getThemedIconName());
                item.put(KEY_LAUNCH_ITEM, launchItem.getOid());
            } catch (JSONException e) {
            }
            items.add(item);
            itemsByOid.put(launchItem.getOid(), launchItem);
        }
        launchItems = itemsByOid;
        setItems(items);
    }

    /**
     * @param oid the oid that the row of the launch item holds under "launch_item".
     * @return the launch item of the row; {@code null} if no row holds it.
     */
    LaunchItem getLaunchItem(String oid) {
        return launchItems.get(oid);
    }

    @Override
    public void onStop() {
        uriChangeObserver.removeUriObserver(groupRestrictionsUri, this);
    }

    @Override
    public void onChange(Uri uri) {
        populateItems();
    }
}

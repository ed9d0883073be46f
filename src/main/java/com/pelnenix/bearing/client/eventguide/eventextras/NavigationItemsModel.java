package com.pelnenix.bearing.client.eventguide.eventextras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.view.util.ColorSetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of the side navigation: its header and the items under it (JSON rows bound by the
 * {@link NavigationItemViewBinder}). Observers are told when the items have been reloaded.
 */
public abstract class NavigationItemsModel extends Observable {

    static final String KEY_TITLE = "title";
    static final String KEY_URL = "url";
    static final String KEY_ICON_NAME = "icon_name";
    static final String KEY_THEMED_ICON_NAME = "themed_icon_name";
    static final String KEY_ICON_RES = "icon_res";
    static final String KEY_BADGE_TEXT = "badge_text";
    static final String KEY_LAUNCH_ITEM = "launch_item";

    private List<JSONObject> items = new ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public JSONObject getItem(int position) {
        return items.get(position);
    }

    /**
     * @return the layout of the header; headers of the same layout are recycled for each other.
     */
    public abstract int getHeaderViewLayoutRes();

    public abstract View bindHeaderView(LayoutInflater inflater, View rowView, ViewGroup parent,
                                        ColorSetter colorSetter, boolean isExpanded);

    /**
     * Reload the header and the items.
     */
    public void populateItems() {
    }

    /**
     * @return whether the group was left expanded.
     */
    public boolean getExpandedState() {
        return false;
    }

    public void onExpanded() {
    }

    public void onCollapsed() {
    }

    /**
     * Stop listening for changes of the items.
     */
    public void onStop() {
    }

    protected void setItems(List<JSONObject> items) {
        this.items = items;
        setChanged();
        notifyObservers();
    }

    /**
     * @return a row: its title, the url it opens and its icon (a drawable, tinted like the labels).
     */
    protected static JSONObject createItem(String title, String url, int iconRes) {
        JSONObject item = new JSONObject();
        try {
            item.put(KEY_TITLE, title);
            item.put(KEY_URL, url);
            item.put(KEY_ICON_RES, iconRes);
        } catch (JSONException e) {
        }
        return item;
    }
}

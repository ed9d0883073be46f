package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cvent.oss.android.util.ThreadUtil;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.util.BadgeCounter;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The side navigation's "notifications" row, which leads to all of the event's notifications. Its badge counts the
 * unread ones and follows their state until {@link #onStop()}. It has no items.
 */
public class NotificationsItemModel extends NavigationItemsModel implements Observer {

    private final NavigationItemViewBinder viewBinder;
    private final JSONObject headerItem;

    public NotificationsItemModel(Context context, NavigationItemViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        headerItem = createItem(context.getString(R.string.side_nav_notifications), "nx://notifications",
                R.drawable.icon_notifications);
        populateItems();
        Notification.registerStateChangeObserver(this);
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

    @Override
    public void populateItems() {
        try {
            headerItem.put(KEY_BADGE_TEXT,
                    BadgeCounter.getCountString(Notification.NotificationState.UNREAD.getCount()));
        } catch (JSONException e) {
        }
        setChanged();
        notifyObservers();
    }

    @Override
    public void onStop() {
        Notification.unregisterStateChangeObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        ThreadUtil.runOnMainThread(this::populateItems);
    }

    String getUrl() {
        return headerItem.optString(KEY_URL);
    }
}

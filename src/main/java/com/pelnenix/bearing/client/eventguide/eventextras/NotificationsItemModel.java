package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;

import com.cvent.oss.android.util.ThreadUtil;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.util.BadgeCounter;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * The side navigation's "notifications" row, which leads to all of the event's notifications. Its badge counts the
 * unread ones and follows their state until {@link #onStop()}. It has no items.
 */
public class NotificationsItemModel extends RowItemsModel implements Observer {

    public NotificationsItemModel(Context context, NavigationItemViewBinder viewBinder) {
        super(viewBinder, context.getString(R.string.side_nav_notifications), "nx://notifications",
                R.drawable.icon_notifications);
        populateItems();
        Notification.registerStateChangeObserver(this);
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
}

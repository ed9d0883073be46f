package com.pelnenix.bearing.client.eventguide.me.model;

import androidx.annotation.DrawableRes;

/**
 * One entry of the 'Me' tab list: one of the user's own screens (title, icon and the nx:// url it opens),
 * with the number of things in it waiting for the user (0 for none).
 */
public class MeListItem {

    private final String title;
    @DrawableRes
    private final int icon;
    private final String url;
    private final int badgeCount;

    public MeListItem(String title, @DrawableRes int icon, String url, int badgeCount) {
        this.title = title;
        this.icon = icon;
        this.url = url;
        this.badgeCount = badgeCount;
    }

    public String getTitle() {
        return title;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}

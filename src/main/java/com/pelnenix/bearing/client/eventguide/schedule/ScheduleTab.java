/*
 * Holds the fixed settings of one schedule tab: its id, the string resource for its title, whether
 * it offers an add button, and a non-null link. Subclasses pass all four values through the
 * protected constructor, the fields are final, and the getters return them unchanged.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public abstract class ScheduleTab {
    @NonNull
    protected final String nxUrl;
    protected final int tabId;

    @StringRes
    private final int titleId;

    private final boolean addButtonSupported;

    protected ScheduleTab(int tabId, @StringRes int titleId, boolean addButtonSupported,
                          @NonNull String nxUrl) {
        this.titleId = titleId;
        this.addButtonSupported = addButtonSupported;
        this.nxUrl = nxUrl;
        this.tabId = tabId;
    }

    public boolean isAddButtonSupported() {
        return addButtonSupported;
    }

    @StringRes
    public int getTitleId() {
        return titleId;
    }

    public int getTabId() {
        return tabId;
    }

    @NonNull
    public String getNxUrl() {
        return nxUrl;
    }
}

/*
 * Builds the ordered list of schedule tabs for an event from its feature flags, and answers
 * position and id lookups against that list. The constructor calls refreshTabs once. Later flag
 * changes only show up after another refreshTabs call, which swaps in a freshly built list.
 */
package com.pelnenix.bearing.client.eventguide.schedule.tabs;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.schedule.MyScheduleTab;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleListTab;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleTab;
import com.pelnenix.bearing.client.model.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleTabsViewModel {

    @NonNull
    protected Event event;

    @NonNull
    private List<ScheduleTab> tabs = new ArrayList<>();

    public ScheduleTabsViewModel(@NonNull final Event event) {
        this.event = event;
        refreshTabs();
    }

    @NonNull
    public List<ScheduleTab> getTabs() {
        return tabs;
    }

    public void refreshTabs() {
        final List<ScheduleTab> tabs = new ArrayList<>();
        // The general schedule tab is dropped when the event hides its schedule, so the list can
        // hold zero, one or two tabs.
        if (!event.featureEnabled(Event.Feature.HIDE_EVENT_SCHEDULE)) {
            tabs.add(new ScheduleListTab());
        }
        if (event.isMyScheduleEnabled()) {
            tabs.add(new MyScheduleTab(event));
        }
        // Have MySchedule tab before ScheduleList tab for NAX event
        if (Event.isNAXEventSelected()) {
            // With both tabs present this puts MyScheduleTab first; with one tab or none,
            // reversing changes nothing.
            Collections.reverse(tabs);
        }
        this.tabs = tabs;
    }

    public ScheduleTab getTab(int position) {
        // Out-of-range positions, including any position on an empty list, yield null instead of
        // throwing.
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        return tabs.get(position);
    }

    public int getTabIndex(int tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTabId() == tabId) {
                return i;
            }
        }
        // -2 is returned when no tab has the given id.
        return -2;
    }

    public int getTabsCount() {
        return tabs.size();
    }
}

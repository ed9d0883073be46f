/*
 * Defines the all-sessions schedule tab, which has no add button and uses the activities link.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.R;

public class ScheduleListTab extends ScheduleTab {
    public ScheduleListTab() {
        super(R.id.schedule_tab, R.string.schedule_all_sessions_tab_title,
                false, "nx://activities");
    }
}

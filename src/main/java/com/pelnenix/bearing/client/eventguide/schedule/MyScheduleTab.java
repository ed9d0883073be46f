/*
 * Describes the My Schedule tab for one event, with a fixed tab id, title and source string; its
 * add button is offered only when appointment creation is allowed for that event.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements;
import com.pelnenix.bearing.client.model.Event;

public class MyScheduleTab extends ScheduleTab {

    public MyScheduleTab(@NonNull Event event) {
        // MyScheduleListFragment's receiver matches this same source string.
        super(R.id.my_schedule_tab, R.string.schedule_my_schedule_tab_title, true, "nx://mySchedule");
        this.event = event;
    }

    @NonNull
    Event event;

    @Override
    public boolean isAddButtonSupported() {
        return AppointmentRequirements.isAppointmentCreationAllowed(event);
    }
}

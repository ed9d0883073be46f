/*
 * Supplies query criteria for the logged-in user's own schedule: it always uses the list name
 * "my-schedule" and the selected date, skips items the user declined, and limits results to that
 * user. The filter text, filter and list name passed in are not used.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;

public class MyScheduleListViewModel extends BaseScheduleListViewModel {

    @Override
    protected ScheduleCriteriaHelper getScheduleCriteriaHelper(String filterText,
                                                               ScheduleFilter scheduleFilter,
                                                               String listName) {
        return new ScheduleCriteriaHelper.Builder()
                .selectedEvent(Event.getSelectedEvent())
                .listName("my-schedule")
                .dateValue(getSelectedDate())
                .ignoreState(ScheduleItemInvitee.State.DECLINED)
                .onlyLoggedInUser(User.getInstance().getIdent())
                .build();
    }
}

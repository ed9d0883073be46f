package com.pelnenix.bearing.client.eventguide.schedule;

public class ScheduleActionResult {

    /**
     * A callback handler for schedule actions
     */
    public interface ScheduleActionCallback {
        void onScheduleActionFinished(int position, boolean success);
    }
}

/*
 * Records whether a schedule action succeeded, and declares a callback that receives the list
 * position and outcome when an action finishes.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

public class ScheduleActionResult {
    private final boolean success;

    public ScheduleActionResult(boolean success) { this.success = success; }

    public boolean isSuccess() { return success; }

    /**
     * A callback handler for schedule actions
     */
    public interface ScheduleActionCallback {
        void onScheduleActionFinished(int position, boolean success);
    }
}

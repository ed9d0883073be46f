package com.pelnenix.bearing.client.eventguide.myschedule;

/**
 * The user's possible available actions on a schedule item
 */
public enum AvailableAction {
    /**
     * getNextAvailableCheckinUserAction yields only CHECKIN, CHECKED_IN or NO_AVAILABLE_ACTION.
     */
    CHECKIN,
    ADD_TO_SCHEDULE,
    REMOVE_FROM_SCHEDULE,
    MARK_AS_ATTENDED,
    CHECKED_IN,
    NO_AVAILABLE_ACTION
}

package com.pelnenix.bearing.client.eventguide.controller.attendeelist.model;

import androidx.annotation.Nullable;
import androidx.paging.PagedList;

/** A load of the attendee list: its rows, and the message to show instead when it has none. */
public class AttendeeListLoadingResult {

    public final PagedList<AttendeeListItem> attendees;
    @Nullable
    public final String loadingStateMessage;

    public AttendeeListLoadingResult(PagedList<AttendeeListItem> attendees, @Nullable String loadingStateMessage) {
        this.attendees = attendees;
        this.loadingStateMessage = loadingStateMessage;
    }
}

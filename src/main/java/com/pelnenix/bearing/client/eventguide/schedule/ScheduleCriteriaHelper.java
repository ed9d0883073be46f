/*
 * Builds the pieces of a content-provider query for a schedule list: a list URI, a fixed sort
 * order and an SQL selection with positional arguments. Builder setters store optional criteria.
 * build() turns each criterion that is set into a clause in a fixed order: date, search, filter,
 * ignored invitation state, user, then the four time bounds. It appends each clause's arguments to
 * one list in that same order, so every ? lines up with its value. addSelection joins the clauses
 * with AND.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;
import java.util.List;

public class ScheduleCriteriaHelper {
    private final Uri listUri;
    private final String sortOrder;
    private final String selection;
    private final String[] selectionArgs;

    /**
     * This is an empty string when no criterion was set.
     */
    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        // With no criteria the argument array is empty too, and null is returned in its place.
        if (TextUtils.isEmpty(selection)) {
            return null;
        }
        return selectionArgs;
    }

    public Uri getListUri() {
        return listUri;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    private ScheduleCriteriaHelper(Builder builder, String selection, String[] selectionArgs) {

        // The URI is built from Event.getSelectedEvent() at build time, not from the builder's
        // selectedEvent.
        listUri = builder.getListUri();
        sortOrder = builder.getSortOrder();
        this.selection = selection;
        this.selectionArgs = selectionArgs;

    }

    public static class Builder {

        private String listName;
        private String dateValue;
        private String searchTerm;
        private Event selectedEvent;
        private ScheduleFilter scheduleFilter;
        private ScheduleItemInvitee.State ignoreState;
        private String userIdent;
        private String startTimeBefore;
        private String startTimeAfter;
        private String endTimeBefore;
        private String endTimeAfter;

        private void buildDateValueQuery(StringBuilder stringBuilder, List<String> selectionArgsList) {
            String selectionString;
            String selectionArg;
            Context context = ApplicationDelegate.getContext();
            // dateValue is compared with the localized before-event and after-event labels. Before
            // selects items starting on an earlier day than the event's start date, and after
            // selects items starting later than its end date. Any other value must be a day in the
            // year-month-day form that strftime produces.
            if (context.getResources().getString(R.string.schedule_schedule_before_event).equals(dateValue)) {
                selectionString = "date(start_datetime) < date(?)";
                selectionArg = selectedEvent.getDateFormatter().format(selectedEvent.getStartDate());
            } else if (context.getResources().getString(R.string.schedule_schedule_after_event).equals(dateValue)) {
                selectionString = "date(start_datetime) > date(?)";
                selectionArg = selectedEvent.getDateFormatter().format(selectedEvent.getEndDate());
            } else {
                selectionString = "strftime('%Y-%m-%d', start_datetime) = ?";
                selectionArg = dateValue;
            }
            stringBuilder.append(selectionString);
            selectionArgsList.add(selectionArg);
        }

        private void buildSearchTermQuery(StringBuilder stringBuilder, List<String> selectionArgsList) {
            // Parenthesized so the OR does not bind with a following AND clause
            stringBuilder.append("(name LIKE ? OR description LIKE ?)");
            // The pattern is bound twice, once per LIKE, and matches the term anywhere in either
            // column.
            selectionArgsList.add("%" + searchTerm + "%");
            selectionArgsList.add("%" + searchTerm + "%");
        }

        private void buildIgnoreStateQuery(StringBuilder stringBuilder, List<String> selectionArgsList) {
            // ifnull turns a missing state into '', so rows without an invitation are kept; a
            // plain NULL != ? would drop them.
            stringBuilder.append("ifnull(my_invitation_state, '') != ?");
            selectionArgsList.add(ignoreState.value());
        }

        private void buildUserFilterQuery(StringBuilder selection, List<String> selectionArgs) {
            // The criterion has one placeholder, bound to userIdent. It keeps rows invited to that
            // user, or rows with no invitation ident that have an activity oid.
            selection.append(ScheduleCriteriaHelper.getUserFilterCriteria());
            selectionArgs.add(userIdent);
        }

        private Uri getListUri() {
            // When dateValue is set, it is also appended as an extra path segment.
            Uri.Builder builder = EventContentProvider.buildListUri(Event.getSelectedEvent(), listName);
            if (!TextUtils.isEmpty(dateValue)) {
                builder.appendPath(dateValue);
            }
            return builder.build();
        }

        public ScheduleCriteriaHelper build() {

            // selection collects the joined clauses, and stringBuilder holds only the clause being
            // built; addSelection empties it after each use.
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgsList = new ArrayList<>();

            StringBuilder stringBuilder = new StringBuilder();

            // Both values are required because the before and after cases read the event's dates.
            // Without an event, the date still reaches the URI path but not the selection.
            if (!TextUtils.isEmpty(dateValue) && selectedEvent != null) {
                buildDateValueQuery(stringBuilder, selectionArgsList);
                addSelection(selection, stringBuilder);
            }

            if (!TextUtils.isEmpty(searchTerm)) {
                buildSearchTermQuery(stringBuilder, selectionArgsList);
                addSelection(selection, stringBuilder);
            }

            // The filter clause is added only when the filter reports that it has active choices.
            if (scheduleFilter != null && scheduleFilter.hasFilter()) {
                scheduleFilter.buildFilterQuery(stringBuilder, selectionArgsList);
                addSelection(selection, stringBuilder);
            }

            if (ignoreState != null) {
                buildIgnoreStateQuery(stringBuilder, selectionArgsList);
                addSelection(selection, stringBuilder);
            }

            // Only null skips this step; an empty ident still adds the clause.
            if (userIdent != null) {
                buildUserFilterQuery(stringBuilder, selectionArgsList);
                addSelection(selection, stringBuilder);
            }

            // All four bounds use strict comparisons, so items exactly at a bound are excluded.
            if (startTimeBefore != null) {
                stringBuilder.append("start_datetime < ?");
                selectionArgsList.add(startTimeBefore);
                addSelection(selection, stringBuilder);
            }

            if (startTimeAfter != null) {
                stringBuilder.append("start_datetime > ?");
                selectionArgsList.add(startTimeAfter);
                addSelection(selection, stringBuilder);
            }

            if (endTimeBefore != null) {
                stringBuilder.append("end_datetime < ?");
                selectionArgsList.add(endTimeBefore);
                addSelection(selection, stringBuilder);
            }

            if (endTimeAfter != null) {
                stringBuilder.append("end_datetime > ?");
                selectionArgsList.add(endTimeAfter);
                addSelection(selection, stringBuilder);
            }

            // The argument array keeps the order in which placeholders were appended.
            return new ScheduleCriteriaHelper(this, selection.toString(), selectionArgsList.toArray(new String[selectionArgsList.size()]));
        }

        public Builder listName(String listName) {
            this.listName = listName;
            return this;
        }

        public Builder dateValue(String dateValue) {
            this.dateValue = dateValue;
            return this;
        }

        public Builder searchTerm(String searchTerm) {
            this.searchTerm = searchTerm;
            return this;
        }

        public Builder selectedEvent(Event selectedEvent) {
            this.selectedEvent = selectedEvent;
            return this;
        }

        public Builder scheduleFilter(ScheduleFilter scheduleFilter) {
            this.scheduleFilter = scheduleFilter;
            return this;
        }

        public Builder ignoreState(ScheduleItemInvitee.State ignoreState) {
            this.ignoreState = ignoreState;
            return this;
        }

        public Builder onlyLoggedInUser(String userIdent) {
            this.userIdent = userIdent;
            return this;
        }

        public Builder startTimeBefore(String startTimeBefore) {
            this.startTimeBefore = startTimeBefore;
            return this;
        }

        public Builder startTimeAfter(String startTimeAfter) {
            this.startTimeAfter = startTimeAfter;
            return this;
        }

        public Builder endTimeBefore(String endTimeBefore) {
            this.endTimeBefore = endTimeBefore;
            return this;
        }

        public Builder endTimeAfter(String endTimeAfter) {
            this.endTimeAfter = endTimeAfter;
            return this;
        }

        /**
         * The first clause is appended bare, and each later one is wrapped. For clauses A, B and C
         * the result is "A AND (B) AND (C)".
         */
        private void addSelection(StringBuilder selection, StringBuilder nextSelection) {
            final boolean hasSelection = selection.length() > 0;
            if (hasSelection) {
                selection.append(" AND (");
            }


            selection.append(nextSelection);

            if (hasSelection) {
                selection.append(")");
            }

            // Without this reset, the next clause would be appended after the previous one in the
            // same buffer.
            nextSelection.setLength(0);
        }

        /**
         * Returns the sort order to use when querying content.
         *
         * @return Sort order
         */
        private String getSortOrder() {
            // Items are ordered by start time, with ties broken by name ignoring case; both sort
            // ascending.
            return "start_datetime, name COLLATE NOCASE ASC";
        }
    }

    /**
     * This is shared with other callers, and whoever uses it must bind exactly one argument, the
     * user ident.
     */
    public static String getUserFilterCriteria() {
        return "(ifnull(my_invitation_ident, '') = ? OR (" +
                "my_invitation_ident IS NULL AND activity_oid IS NOT NULL" +
                "))";
    }

}

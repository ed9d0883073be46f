/*
 * Pages the selected event's visible attendees out of the attendee content provider for a paged
 * list, optionally narrowed by a search term on first name, last name or organization. loadInitial
 * first counts the matching rows with the same selection that load uses, so the reported total and
 * the pages agree. loadRange then fetches later pages by position. When the signed-in user is
 * hidden, a notice row takes position 0 and every attendee position shifts by one. The empty-list
 * message is set during loadInitial and read afterwards through getLoadingStateMessage.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PositionalDataSource;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.HiddenAttendeeListItem;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.contentprovider.AttendeeContentProvider;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The attendees the event lists (those visible on the attendee list), matching the search term by name, in the
 * event's sort order (their sort index), read a page at a time from the attendee provider. A signed-in user who is hidden from the list
 * gets the notice row ({@link HiddenAttendeeListItem}) first.
 */
public class AttendeeListDataSource extends PositionalDataSource<AttendeeListItem> {

    /**
     * Matches the three stored forms of a true visibility flag: '1', 't' and 'true'.
     */
    private static final String VISIBLE = "(a.visible_on_attendee_list = '1' OR a.visible_on_attendee_list = 't'"
            + " OR a.visible_on_attendee_list = 'true')";

    @Nullable
    private final String searchTerm;
    /**
     * Fixed at construction, so a change in the user's visibility shows only once a new data
     * source replaces this one.
     */
    private final boolean showHiddenNotice;
    /**
     * Stays null unless loadInitial found no attendee.
     */
    private String loadingStateMessage;

    public AttendeeListDataSource(@Nullable String searchTerm) {
        this.searchTerm = searchTerm;
        showHiddenNotice = AuthenticationHelper.isAuthenticated()
                && !User.getInstance().isVisibleOnAttendeeList(Event.getSelectedEventOid());
    }

    /** @return what to show instead of the list when it has no attendee, else null */
    @Nullable
    public String getLoadingStateMessage() {
        return loadingStateMessage;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<AttendeeListItem> callback) {
        int count = countAttendees();
        int offset = showHiddenNotice ? 1 : 0;
        // With no search term the event lists nobody; with a term nothing matched. With no
        // attendees and the notice shown, the total is still 1.
        if (count == 0) {
            loadingStateMessage = ApplicationDelegate.getContext().getString(TextUtils.isEmpty(searchTerm)
                    ? R.string.attendee_list_empty : R.string.schedule_add_invitees_empty_set);
        }
        // Example: 25 matching attendees with the notice shown give a total of 26, and load(0, 20)
        // returns the notice plus the first 19 attendees.
        int total = count + offset;
        int position = computeInitialLoadPosition(params, total);
        int size = computeInitialLoadSize(params, position, total);
        callback.onResult(load(position, size), position, total);
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<AttendeeListItem> callback) {
        callback.onResult(load(params.startPosition, params.loadSize));
    }

    /** The rows from the position on (the notice, if shown, is at 0). */
    private List<AttendeeListItem> load(int position, int size) {
        List<AttendeeListItem> items = new ArrayList<>();
        // Maps list positions to query offsets. At position 0 the notice fills one slot of the
        // page, and at any later position the offset is one less. Example: loadRange(20, 20)
        // queries offset 19, limit 20.
        if (showHiddenNotice) {
            if (position == 0 && size > 0) {
                items.add(HiddenAttendeeListItem.instance);
                size--;
            } else {
                position--;
            }
        }
        // A page holding only the notice needs no query.
        if (size <= 0) {
            return items;
        }
        // Limit and offset travel as query parameters of the provider URI.
        Uri uri = AttendeeContentProvider.getUri(Event.getSelectedEventOid()).buildUpon()
                .appendQueryParameter("limit", String.valueOf(size))
                .appendQueryParameter("offset", String.valueOf(position)).build();
        // The selection matches countAttendees and the order is fixed, so consecutive offsets page
        // through one stable sequence.
        String order = "a.sort_index COLLATE NOCASE ASC";
        try (Cursor cursor = getContentResolver().query(uri, AttendeeContentProvider.getProjection(Attendee.COLUMNS),
                selection(), selectionArgs(), order)) {
            // 201 when the attendee display order is lnfn, else 200; the initials use 202.
            int displayOrder = Attendee.AttendeeDisplayOrder.get() == Attendee.AttendeeDisplayOrder.lnfn ? 201 : 200;
            while (cursor != null && cursor.moveToNext()) {
                String firstName = string(cursor, "first_name");
                String lastName = string(cursor, "last_name");
                String sortIndex = string(cursor, "sort_index");
                items.add(new AttendeeListItem.Builder()
                        .oid(string(cursor, "oid"))
                        .orderedDisplayName(new FullName(firstName, lastName, null, string(cursor, "suffix"), displayOrder).toString())
                        .initials(new FullName(firstName, lastName, null, 202).toString())
                        .jobTitle(string(cursor, "job_title"))
                        .organization(string(cursor, "organization_name"))
                        .avatarUrl(string(cursor, "avatar_url"))
                        .sectionHeader(TextUtils.isEmpty(sortIndex) || sortIndex.startsWith("\u200e") ? null
                                : sortIndex.substring(0, 1).toUpperCase())
                        .build());
            }
        }
        return items;
    }

    private int countAttendees() {
        try (Cursor cursor = getContentResolver().query(AttendeeContentProvider.getUri(Event.getSelectedEventOid()),
                new String[]{"count(*)"}, selection(), selectionArgs(), null)) {
            // A null cursor or one with no row counts as zero attendees.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private String selection() {
        if (TextUtils.isEmpty(searchTerm)) {
            return VISIBLE;
        }
        // Each of the three LIKE clauses comes from DatabaseQueryHelper, and selectionArgs pairs
        // them with a single bounded search value.
        return VISIBLE + " AND (a.first_name" + DatabaseQueryHelper.getSingleBoundedLikeStatement()
                + " OR a.last_name" + DatabaseQueryHelper.getSingleBoundedLikeStatement()
                + " OR a.organization_name" + DatabaseQueryHelper.getSingleBoundedLikeStatement() + ")";
    }

    @Nullable
    private String[] selectionArgs() {
        return TextUtils.isEmpty(searchTerm) ? null : new String[]{DatabaseQueryHelper.getBoundedLikeValue(searchTerm)};
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the projection lacks, which yields null instead of
        // an exception.
        return index < 0 ? null : cursor.getString(index);
    }

    private static ContentResolver getContentResolver() {
        return ApplicationDelegate.getContext().getContentResolver();
    }
}

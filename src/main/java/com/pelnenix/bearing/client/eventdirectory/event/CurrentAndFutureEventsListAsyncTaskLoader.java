/*
 * Merges one directory page, given as a JSON array, with the hidden events stored on the device,
 * so both appear in a single order by start and end date. insertDownloadedEventAndAddSectionHeader
 * gets hidden downloaded events from getDownloadedEventsForPage, bounded by the last event already
 * delivered and, when the caller asks, by the page's last event. It then places each hidden event
 * ahead of the first page event it precedes. getNextPageUrl gives the base loader the next page's
 * URL, or an empty string when "next" is null or absent.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Current and upcoming events: the directory pages run forward in time (oldest first, continued by "next"); the
 * downloaded hidden events that have not ended are merged in by date.
 */
class CurrentAndFutureEventsListAsyncTaskLoader extends EventsListAsyncTaskLoader
{
    CurrentAndFutureEventsListAsyncTaskLoader(Context context, String firstPageUrl)
    {
        super(context, firstPageUrl);
    }

    @Override
    protected String getNextPageUrl(@NonNull JSONObject jo)
    {
        // isNull covers both a missing key and a JSON null; optString alone would turn a JSON null
        // into the text "null".
        return jo.isNull("next") ? "" : jo.optString("next");
    }

    @NonNull
    @Override
    protected List<Object> insertDownloadedEventAndAddSectionHeader(JSONArray array, boolean deleteEventsFromBoundaryDate)
    {
        List<Object> list = new ArrayList<>();
        if (array == null)
        {
            // A missing array gives an empty list, without any hidden events.
            return list;
        }
        int length = array.length();
        // The page's last event limits the hidden events only when the caller asks for it; without
        // that limit, hidden events up to any later date are merged.
        LightWeightEvent boundaryEvent = deleteEventsFromBoundaryDate && length > 0 ? LightWeightEvent.fromJSON(array.optJSONObject(length - 1)) : null;
        String constraints = String.format("%s = '1'", Event.IS_HIDDEN);
        // With a search term, hidden events are also filtered by name through a bounded LIKE, with
        // the term passed as a selection argument and not written into the SQL text.
        List<Event> hiddenEvents = TextUtils.isEmpty(searchTerm)
                ? getDownloadedEventsForPage(getLastEvent(), boundaryEvent, constraints)
                : getDownloadedEventsForPage(getLastEvent(), boundaryEvent, constraints + " AND name" + DatabaseQueryHelper.getBoundedLikeStatement(), DatabaseQueryHelper.getBoundedLikeValue(searchTerm));

        // The oids already on the page. A hidden event the server also returned is skipped, so it
        // is not listed twice.
        Set<String> listedOids = new HashSet<>();
        for (int i = 0; i < length; i++)
        {
            listedOids.add(array.optJSONObject(i).optString("oid"));
        }
        for (int i = 0; i < length; i++)
        {
            LightWeightEvent currentEvent = LightWeightEvent.fromJSON(array.optJSONObject(i));
            // Hidden events are taken from the front of the date-sorted list, and each one that
            // comes before the current page event is added ahead of it. For example, hidden H1
            // before P1 and H2 between P1 and P2 give H1, P1, H2, P2.
            while (!hiddenEvents.isEmpty())
            {
                LightWeightEvent hidden = LightWeightEvent.fromEvent(hiddenEvents.get(0));
                // A result of -1 means the hidden event comes first; any other result stops the
                // loop and leaves the event for a later page event.
                if (hidden.compareTimeOrderOfLightWeightEvent(currentEvent) != -1)
                {
                    break;
                }
                if (!listedOids.contains(hidden.getOid()))
                {
                    addEventToList(list, hidden);
                }
                // The event is removed even when it was skipped as a duplicate, so the loop moves
                // forward on each pass.
                hiddenEvents.remove(0);
            }
            addEventToList(list, currentEvent);
        }
        // Hidden events that come after the page's last event are added at the end.
        for (Event hidden : hiddenEvents)
        {
            if (!listedOids.contains(hidden.getOid()))
            {
                addEventToList(list, LightWeightEvent.fromEvent(hidden));
            }
        }
        return list;
    }

    /**
     * @return the downloaded events that have not ended, after the last delivered event and not after the boundary
     * event, [published unless logged in,] matching the constraints, ordered by start date and end date ascending
     */
    @NonNull
    @Override
    protected List<Event> getDownloadedEventsForPage(@Nullable LightWeightEvent lastDeliveredEventFromJSON, @Nullable LightWeightEvent boundaryEvent, String selectionConstraints, String... selectionArgs)
    {
        // Keeps only downloaded events whose end date, compared as text, is not before
        // getCurrentDate.
        String whereClause = String.format("%s = '1' AND %s >= '%s'", Event.IS_DOWNLOADED, Event.END_DATE, getCurrentDate());
        if (boundaryEvent != null)
        {
            // Keeps events at or before the boundary in (start, end) order: an earlier start, or
            // the same start with an end that is not later.
            whereClause += String.format(" AND (start_date < '%1$s' OR (start_date = '%1$s' AND end_date <= '%2$s'))", boundaryEvent.getStartDateAsString(), boundaryEvent.getEndDateAsString());
        }
        if (lastDeliveredEventFromJSON != null)
        {
            // Keeps only events strictly after the last delivered event in the same order, so a
            // hidden event merged into an earlier page is not merged again.
            whereClause += String.format(" AND (start_date > '%1$s' OR (start_date = '%1$s' AND end_date > '%2$s'))", lastDeliveredEventFromJSON.getStartDateAsString(), lastDeliveredEventFromJSON.getEndDateAsString());
        }
        if (!AuthenticationHelper.isAuthenticated())
        {
            // A user who is not logged in gets only published events.
            whereClause += String.format(" AND (%s = '1')", Event.PUBLISHED);
        }
        if (!TextUtils.isEmpty(selectionConstraints))
        {
            // The caller's constraints are wrapped in parentheses, so an OR inside them cannot
            // break out of the AND chain.
            whereClause += " AND (" + selectionConstraints + ")";
        }
        // Sorted by start and then end date, the order the merge loop relies on when it takes
        // hidden events from the front.
        return Event.findByCriteria(Event.class, whereClause, selectionArgs, "start_date ASC, end_date ASC");
    }
}

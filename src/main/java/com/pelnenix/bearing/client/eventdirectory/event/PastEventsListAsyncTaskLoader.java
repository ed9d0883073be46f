/*
 * Builds the list of past events for a paged event directory by merging each downloaded server
 * page with events stored locally and flagged hidden. insertDownloadedEventAndAddSectionHeader
 * takes a page and asks getDownloadedEventsForPage for hidden local events bounded by the page and
 * by the inherited getLastEvent(). It then interleaves those events with the page in time order
 * through addEventToList. The inherited searchTerm picks between the plain hidden query and one
 * that also filters by name, and paging walks backwards through the "prev" link.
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

class PastEventsListAsyncTaskLoader extends EventsListAsyncTaskLoader
{
    PastEventsListAsyncTaskLoader(Context context, String searchTerm)
    {
        super(context, searchTerm);
    }

    @Override
    protected String getNextPageUrl(@NonNull JSONObject jo)
    {
        // isNull is true both when "prev" is absent and when it holds JSON null; either way the
        // empty string is returned, which marks that there is no further page.
        return jo.isNull("prev") ? "" : jo.optString("prev");
    }

    @NonNull
    @Override
    protected List<Object> insertDownloadedEventAndAddSectionHeader(JSONArray array, boolean deleteEventsFromBoundaryDate)
    {
        List<Object> objectWithSpacerAndInsertedList = new ArrayList<>();

        if(array == null)
        {
            return objectWithSpacerAndInsertedList;
        }

        int eventsJArrayLength = array.length();

        // The page's first element becomes the lower time bound for hidden events, but only when
        // deleteEventsFromBoundaryDate is true; a null bound leaves the query open at that end.
        LightWeightEvent latestEvent = eventsJArrayLength > 0 ? LightWeightEvent.fromJSON(array.optJSONObject(0)) : null;

        latestEvent = deleteEventsFromBoundaryDate ? latestEvent : null;

        List<Event> hiddenEvents = TextUtils.isEmpty(searchTerm) ? getDownloadedHiddenEventsForPage(getLastEvent(), latestEvent) : getDownloadedHiddenEventsThatMatchSearchTermForPage(getLastEvent(), latestEvent, searchTerm);

        //oids of events from the downloaded page, so hidden events with the same oid are not added twice
        Set<String> oidsThatShouldntBeAdded = new HashSet<>();

        // The page is walked from its last element to its first.
        for(int i = eventsJArrayLength - 1; i >= 0; i--)
        {
            LightWeightEvent currentEvent = LightWeightEvent.fromJSON(array.optJSONObject(i));

            oidsThatShouldntBeAdded.add(currentEvent.getOid());

            // Hidden events arrive ordered by start_date then end_date descending, so draining
            // from the head and stopping at the first one that does not compare as 1 against the
            // current page event keeps the merge in order; each hidden event is placed ahead of
            // the page event it compares as 1 against.
            while(hiddenEvents.size() > 0)
            {
                LightWeightEvent potentialEventToBeInserted = LightWeightEvent.fromEvent(hiddenEvents.get(0));

                if(potentialEventToBeInserted.compareTimeOrderOfLightWeightEvent(currentEvent) != 1)
                {
                    break;
                }

                // Only oids of page events already visited are in the set, so a hidden copy of one
                // of them is skipped but still consumed from the list.
                if(!oidsThatShouldntBeAdded.contains(potentialEventToBeInserted.getOid()))
                {
                    addEventToList(objectWithSpacerAndInsertedList, potentialEventToBeInserted);
                }

                hiddenEvents.remove(0);
            }

            addEventToList(objectWithSpacerAndInsertedList, currentEvent);
        }

        // Hidden events left over after the whole page is placed go at the end, in query order.
        for(int i = 0; i < hiddenEvents.size(); i++)
        {
            addEventToList(objectWithSpacerAndInsertedList, LightWeightEvent.fromEvent(hiddenEvents.get(i)));
        }

        return objectWithSpacerAndInsertedList;
    }

    @NonNull
    List<Event> getDownloadedHiddenEventsForPage(@Nullable LightWeightEvent lastDeliverddEventFromJSON, @Nullable LightWeightEvent boundaryEvent)
    {
        return getDownloadedEventsForPage(lastDeliverddEventFromJSON, boundaryEvent, String.format("%s = '1'", "is_hidden"));
    }

    @NonNull
    List<Event> getDownloadedHiddenEventsThatMatchSearchTermForPage(@Nullable LightWeightEvent lastDelieverdEventFromJSON, @Nullable LightWeightEvent boundaryEvent, String searchTerm)
    {
        return getDownloadedEventsForPage(lastDelieverdEventFromJSON, boundaryEvent, String.format("%s = '1' AND %s%s", "is_hidden", "name", DatabaseQueryHelper.getBoundedLikeStatement()), DatabaseQueryHelper.getBoundedLikeValue(searchTerm));
    }

    /**
     * @param selectionConstraints: String omitting the keyword "AND", and should just be used for pastEvents and hiddenEvents currently
     * @param selectionArgs:        these arguments will be put in the constraints above
     * @return all downloaded past events, with additional selectionConstraints joined to the filtering clause by the keyword "AND", ordered by start date and end date descending
     */
    @NonNull
    @Override
    protected List<Event> getDownloadedEventsForPage(@Nullable LightWeightEvent lastDeliverddEventFromJSON, @Nullable LightWeightEvent boundaryEvent, String selectionConstraints, String... selectionArgs)
    {
        // An end_date earlier than the current date is what makes an event past; dates are
        // compared as quoted string literals, so the stored format must sort lexically.
        String whereClause = String.format("%s = '1' AND %s < '%s'", "is_downloaded", "end_date", getCurrentDate());

        //keep only events not earlier than the boundary event
        if(boundaryEvent != null)
        {
            // Lower bound: with boundary start S and end E, an event qualifies if it starts after
            // S, or starts at S and ends at E or later.
            whereClause += " AND (" + String.format("%s > '%s' OR (%s == '%s' AND %s >= '%s')", "start_date", boundaryEvent.getStartDateAsString(), "start_date", boundaryEvent.getStartDateAsString(), "end_date", boundaryEvent.getEndDateAsString()) + ")";
        }

        //keep only events earlier than the last delivered event
        if(lastDeliverddEventFromJSON != null)
        {
            // Upper bound, strict: an event qualifies if it starts before the last delivered
            // event, or starts at the same time and ends earlier, so that event itself is never
            // returned again.
            whereClause += " AND (" + String.format("%s < '%s' OR ( %s == '%s' AND %s < '%s')", "start_date", lastDeliverddEventFromJSON.getStartDateAsString(), "start_date", lastDeliverddEventFromJSON.getStartDateAsString(), "end_date", lastDeliverddEventFromJSON.getEndDateAsString()) + ")";
        }

        // Signed-out users only see published events.
        if(!AuthenticationHelper.isAuthenticated())
        {
            whereClause += String.format(" AND ( %s = '1')", "published");
        }

        if(!TextUtils.isEmpty(selectionConstraints))
        {
            whereClause += " AND (" + selectionConstraints + ")";
        }

        // selectionArgs fill placeholders in selectionConstraints; the descending order is what
        // the merge loop above relies on.
        return Event.findByCriteria(Event.class, whereClause, selectionArgs, String.format("%s DESC, %s DESC", "start_date", "end_date"));
    }
}

package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.eventdirectory.event.cache.EventCache;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the event directory page by page: each load GETs the next page of the window (the first page URL is
 * given, later ones come from the page JSON through {@link #getNextPageUrl(JSONObject)}), merges the locally
 * downloaded events that the directory does not list, and delivers everything loaded so far: LightWeightEvents,
 * each month preceded by its section header (a String, e.g. "March 2026").
 */
abstract class EventsListAsyncTaskLoader extends AsyncTaskLoader<List<Object>>
{
    static final String EVENTS_KEY = "events";

    /** The search term of the first page URL ({@code search=}), or null. */
    protected final String searchTerm;

    private final List<Object> loaded = new ArrayList<>();
    private String nextPageUrl;
    private LightWeightEvent lastEvent;
    private String lastHeader;

    /**
     * @param firstPageUrl the directory URL of the window's first page (see {@link #baseEventDirectoryUrl()}),
     *                     with {@code hidden=true&search=<term>} when searching
     */
    EventsListAsyncTaskLoader(Context context, String firstPageUrl)
    {
        super(context);
        this.nextPageUrl = firstPageUrl;
        this.searchTerm = TextUtils.isEmpty(firstPageUrl) ? null : Uri.parse(firstPageUrl).getQueryParameter("search");
    }

    /** @return a builder of the event directory URL, to which the fragments add {@code window}, {@code search}, ... */
    @NonNull
    static Uri.Builder baseEventDirectoryUrl()
    {
        return Uri.parse(HostProviderManager.getProvider().substituteHost("<directory>/api/directory")).buildUpon();
    }

    /** @return the URL of the page after the given one, or "" when it is the last */
    protected abstract String getNextPageUrl(@NonNull JSONObject jo);

    /** @return the page's events with the downloaded events that belong among them, with section headers */
    @NonNull
    protected abstract List<Object> insertDownloadedEventAndAddSectionHeader(JSONArray array, boolean deleteEventsFromBoundaryDate);

    /** @return the downloaded events of the window between the last delivered event and the boundary event */
    @NonNull
    protected abstract List<Event> getDownloadedEventsForPage(@Nullable LightWeightEvent lastDeliveredEventFromJSON, @Nullable LightWeightEvent boundaryEvent, String selectionConstraints, String... selectionArgs);

    /** @return true while the directory has pages that have not been loaded */
    public boolean hasMorePages()
    {
        return !TextUtils.isEmpty(nextPageUrl);
    }

    @Override
    protected void onStartLoading()
    {
        if (loaded.isEmpty() || takeContentChanged())
        {
            forceLoad();
        }
        else
        {
            deliverResult(new ArrayList<>(loaded));
        }
    }

    /** Loads the next page, if any, and returns all events loaded so far (null if the first page failed). */
    @Nullable
    @Override
    public List<Object> loadInBackground()
    {
        if (!hasMorePages())
        {
            return new ArrayList<>(loaded);
        }
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(nextPageUrl);
        Object json = result == null || result.getError() != null || result.getResult() == null ? null : result.getResult().getObject();
        if (!(json instanceof JSONObject))
        {
            return loaded.isEmpty() ? null : new ArrayList<>(loaded);
        }
        JSONObject page = (JSONObject)json;
        JSONArray events = eventsOf(page);
        nextPageUrl = getNextPageUrl(page);
        loaded.addAll(insertDownloadedEventAndAddSectionHeader(events, hasMorePages()));
        return new ArrayList<>(loaded);
    }

    /** @return the page's events array, each event carrying the download state ({@code flag}) the EventCache has for it */
    @NonNull
    private static JSONArray eventsOf(@NonNull JSONObject page)
    {
        JSONArray events = page.optJSONArray(EVENTS_KEY);
        for (Iterator<String> keys = page.keys(); events == null && keys.hasNext(); )
        {
            events = page.optJSONArray(keys.next());
        }
        events = events == null ? new JSONArray() : events;
        for (int i = 0; i < events.length(); i++)
        {
            JSONObject event = events.optJSONObject(i);
            JSONObject cached = event == null ? null : EventCache.getInstance().getCachedEvent(event.optString("oid"));
            if (cached != null && !cached.isNull("flag"))
            {
                try
                {
                    event.put("flag", cached.optString("flag"));
                }
                catch (JSONException e)
                {
                }
            }
        }
        return events;
    }

    /** @return the last event added to the list so far (over all pages), or null */
    @Nullable
    protected LightWeightEvent getLastEvent()
    {
        return lastEvent;
    }

    /** Adds the event to the list, preceded by its month's section header when it starts a new month. */
    protected void addEventToList(@NonNull List<Object> list, @Nullable LightWeightEvent event)
    {
        if (event == null)
        {
            return;
        }
        String header = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(event.getStartDate().getTime());
        if (!header.equals(lastHeader))
        {
            list.add(header);
            lastHeader = header;
        }
        list.add(event);
        lastEvent = event;
    }

    /** @return today as "yyyy-MM-dd", the format of the events' dates */
    @NonNull
    protected String getCurrentDate()
    {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}

/*
 * Checks that the current/upcoming and past directory loaders page through the LocalServer's event
 * directory and return event oids in order. Each test gets its own server. The load helper runs a
 * loader's loadInBackground on a worker thread while the test thread pumps the main looper. It
 * collects the oids and requires every other item to be a String header. Each test calls load
 * twice on the same loader. The second call returns the first page's events plus the next page's,
 * and hasMorePages turns false.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/** The directory loaders against the LocalServer's directory: windows, paging, search and merged downloads. */
@RunWith(RobolectricTestRunner.class)
public class EventDirectoryLoadersTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh server; the
     * current-loader test also reads its last request.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The search pair is added only for a non-null search, and window is always appended last;
     * url("past", null) adds just window=past to the base directory URL.
     */
    private static String url(String window, String search) {
        Uri.Builder builder = EventsListAsyncTaskLoader.baseEventDirectoryUrl();
        if (search != null) {
            builder.appendQueryParameter("hidden", "true").appendQueryParameter("search", search);
        }
        return builder.appendQueryParameter("window", window).toString();
    }

    /** Loads one page off the main thread (the HTTP answer is delivered through the main looper); returns the oids. */
    private static List<String> load(EventsListAsyncTaskLoader loader) throws Exception {
        // The test thread is the one that must idle the main looper, so the blocking load runs on
        // its own thread while this loop pumps the looper every 10 ms.
        FutureTask<List<Object>> task = new FutureTask<>(loader::loadInBackground);
        new Thread(task).start();
        // A 20-second deadline; fail throws an AssertionError that ends the wait loop.
        long end = System.currentTimeMillis() + 20_000;
        while (!task.isDone()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> oids = new ArrayList<>();
        // get() rethrows any exception from loadInBackground, wrapped in an ExecutionException, so
        // a failed load fails the test here.
        for (Object item : task.get()) {
            if (item instanceof LightWeightEvent) {
                oids.add(((LightWeightEvent) item).getOid());
            } else {
                assertTrue(item instanceof String); // section header
            }
        }
        return oids;
    }

    @Test
    public void currentLoaderPagesForwardThroughCurrentAndUpcomingEvents() throws Exception {
        EventsListAsyncTaskLoader loader = new CurrentAndFutureEventsListAsyncTaskLoader(ApplicationDelegate.getContext(), url("current", null));
        // The first page holds two events. Loading again returns the accumulated list, three oids,
        // after which no page is left.
        assertEquals(List.of("evt-spring", "evt-autumn"), load(loader));
        assertTrue(loader.hasMorePages());
        assertEquals(List.of("evt-spring", "evt-autumn", "evt-winter"), load(loader));
        assertFalse(loader.hasMorePages());
        // The request for the second page carried page=1 in its query.
        assertTrue(server.lastRequest().query.contains("page=1"));
    }

    @Test
    public void pastLoaderPagesBackwardAndMergesDownloadedHiddenEvents() throws Exception {
        // A hidden event dated 60 days back exists only on the device, saved as downloaded, not in
        // the server's past listing.
        Event alumni = Event.fromJSON(new JSONObject().put("oid", "evt-alumni").put("name", "Alumni Gala").put("type", "hidden")
                .put("published", true).put("start_date", LocalDate.now().minusDays(60).toString())
                .put("end_date", LocalDate.now().minusDays(60).toString()));
        alumni.setIsDownloaded(true);
        alumni.save();

        EventsListAsyncTaskLoader loader = new PastEventsListAsyncTaskLoader(ApplicationDelegate.getContext(), url("past", null));
        assertEquals(List.of("evt-mountain"), load(loader));
        // The second page's list places the locally saved evt-alumni among the server's past
        // events, between evt-mountain and evt-harbor, not at the end.
        assertEquals(List.of("evt-mountain", "evt-alumni", "evt-harbor", "evt-lakeside"), load(loader));
        assertFalse(loader.hasMorePages());
    }
}

/*
 * Robolectric tests that send real HTTP through CompassHttpClient to a LocalServer, with hosts
 * taken from the app's host settings. They cover the sent headers and JSON parsing, POST bodies,
 * error statuses mapped to HubError codes, timeouts, the offline retry queue kept per event and
 * replayed when the event opens, the retry provider's change notifications, and choosing a host by
 * data center. Requests are built from CompassUriBuilder URLs, and their blocking waits run
 * through offMain. setUp clears the shared Recorder results. tearDown stops the retry task before
 * the server, then removes the event and clears the selected event.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelnenix.bearing.MainLooper.offMain;
import static com.pelnenix.bearing.MainLooper.waitFor;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder.UrlType;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CompassHttpClient against the LocalServer back end: real HTTP to 127.0.0.1, hosts from the app's host settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CompassHttpClientTest {

    /**
     * Every URL in these tests is built for this event id unless a test names another.
     */
    private static final String EVENT = "evt-spring";
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        // results is static, so callbacks from an earlier test would otherwise count toward this
        // one's waits.
        Recorder.results.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The retry task is stopped first, so no kept request is replayed while the server and
        // event are being removed.
        HttpRetryTask.stopRetryTask();
        server.stop();
        Launcher.removeEvents(EVENT);
        Event.setSelectedEvent((Event) null);
    }

    /** Records what the app's callbacks get; instantiated by the app from its class name. */
    public static class Recorder extends HttpDispatch.Callback {
        /**
         * Static because the app creates Recorder itself from its class name; the test polls this
         * list while callbacks add to it.
         */
        static final List<Object[]> results = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onError(HttpRequestDetails details, ErrorHttpResult result, boolean willRetry) {
            // Each entry is {result, flag}; the flag is willRetry for errors but wasRetried for
            // completions, so index 1 means different things.
            results.add(new Object[]{result, willRetry});
        }

        @Override
        public void onComplete(HttpRequestDetails details, JsonHttpResult result, boolean wasRetried) {
            results.add(new Object[]{result, wasRetried});
        }
    }

    @Test
    public void getSendsTheAppHeadersAndParsesTheJson() throws Exception {
        String token = server.issueToken(EVENT, "Ada");
        HttpRequest request = CompassHttpClient.getInstance().get(
                new CompassUriBuilder(UrlType.V3_OAUTH_USER_FETCH_URL, EVENT).toString(), null, null);
        // The header is added after get() builds the request but before waitForResponse sends it.
        request.headers().put("Access-Token", token);

        // waitForResponse blocks until the server answers, so it runs off the main thread.
        HttpResult result = offMain(request::waitForResponse);

        // The message shows the actual result if it isn't JSON, e.g. an error result.
        assertTrue(String.valueOf(result), result instanceof JsonHttpResult);
        assertEquals(200, result.statusCode);
        JSONObject user = ((JsonHttpResult) result).json;
        assertEquals("Ada", user.getString("name"));
        assertEquals("Spring Summit", user.getString("eventName"));
        LocalServer.Recorded sent = server.lastRequest();
        assertEquals("GET", sent.method);
        assertEquals("/api/events/" + EVENT + "/user", sent.path);
        assertEquals("application/json", sent.header("Accept"));
        // The client adds its own release header and a non-empty User-Agent to every request shown
        // here.
        assertEquals(HttpHeaders.PELNENIX_RELEASE_VALUE, sent.header("PelneNix-Release"));
        assertNotNull(sent.header("User-Agent"));
        assertTrue(sent.header("User-Agent").length() > 0);
    }

    @Test
    public void postSendsTheBodyAndGetsTheStoredRecord() throws Exception {
        JSONObject note = new JSONObject().put("title", "Keynote").put("text", "Bring questions");
        HttpRequest request = CompassHttpClient.getInstance().post(
                new CompassUriBuilder(UrlType.V3_NOTES_URL, EVENT).toString(), note, (JSONObject) null);

        HttpResult result = offMain(request::waitForResponse);

        assertEquals(201, result.statusCode);
        JSONObject stored = ((JsonHttpResult) result).json;
        assertEquals("Keynote", stored.getString("title"));
        assertEquals(EVENT, stored.getString("eventOid"));
        // The server assigns the note's oid, beginning with "note-".
        assertTrue(stored.getString("oid").startsWith("note-"));
        assertEquals("POST", server.lastRequest().method);
        assertEquals("Bring questions", new JSONObject(server.lastRequest().body).getString("text"));

        // A GET on the same URL lists notes under "array", and the new note is expected first.
        HttpResult list = offMain(CompassHttpClient.getInstance().get(
                new CompassUriBuilder(UrlType.V3_NOTES_URL, EVENT).toString(), null, null)::waitForResponse);
        assertEquals(stored.getString("oid"),
                ((JsonHttpResult) list).json.getJSONArray("array").getJSONObject(0).getString("oid"));
    }

    @Test
    public void errorStatusesGiveAnErrorResult() throws Exception {
        // An unknown event id gives 404, mapped to ITEM_NOT_FOUND.
        HttpResult unknown = offMain(CompassHttpClient.getInstance().get(
                new CompassUriBuilder(UrlType.V3_EVENT_THEME, "evt-none").toString(), null, null)::waitForResponse);
        assertTrue(unknown instanceof ErrorHttpResult);
        assertEquals(404, unknown.statusCode);
        assertEquals(HubError.HubErrorCode.ITEM_NOT_FOUND, ((ErrorHttpResult) unknown).error.getStatusCode());

        // Without an Access-Token header, the user fetch gives 401, mapped to
        // UNAUTHORIZED_REQUEST.
        HttpResult noToken = offMain(CompassHttpClient.getInstance().get(
                new CompassUriBuilder(UrlType.V3_OAUTH_USER_FETCH_URL, EVENT).toString(), null, null)::waitForResponse);
        assertTrue(noToken instanceof ErrorHttpResult);
        assertEquals(401, noToken.statusCode);
        assertEquals(HubError.HubErrorCode.UNAUTHORIZED_REQUEST, ((ErrorHttpResult) noToken).error.getStatusCode());
    }

    @Test
    public void aSlowServerTimesTheRequestOut() throws Exception {
        // The "delay" parameter has the server wait 10000 ms; the client's timeout has to expire
        // first.
        HttpRequest request = CompassHttpClient.getInstance().get(new CompassUriBuilder(UrlType.V3_EVENT_THEME, EVENT).toString(),
                new JSONObject().put("delay", "10000"), null);
        long start = System.currentTimeMillis();

        HttpResult result = offMain(request::waitForResponse);

        assertTrue(result instanceof ErrorHttpResult);
        assertEquals(HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT, ((ErrorHttpResult) result).error.getStatusCode());
        // Returning in under 10 s shows the client gave up rather than waiting out the delay.
        assertTrue(System.currentTimeMillis() - start < 10_000);
        // The GET's parameters went into the query string.
        assertEquals("delay=10000", server.lastRequest().query);
    }

    @Test
    public void aRequestThatFailedOfflineIsKeptAndSentAgainWhenTheEventOpens() throws Exception {
        // The event is opened first, so the request can be kept for it.
        Launcher.openEvent("Spring Summit");
        String url = new CompassUriBuilder(UrlType.V3_NOTES_URL, EVENT).toString();
        // With the server down, the connection fails and the client reports DEVICE_OFFLINE.
        server.stop();

        // retryable(EVENT) keeps the request for the event; passing the class, not an instance,
        // lets the app rebuild the callback when it replays.
        CompassHttpClient.getInstance().post(url, new JSONObject().put("title", "Offline note"), (JSONObject) null)
                .retryable(EVENT).dispatch(Recorder.class);
        waitFor("the callback", () -> Recorder.results.size() == 1);
        ErrorHttpResult failed = (ErrorHttpResult) Recorder.results.get(0)[0];
        assertEquals(HubError.HubErrorCode.DEVICE_OFFLINE, failed.error.getStatusCode());
        // willRetry is true, since the request was kept.
        assertEquals(true, Recorder.results.get(0)[1]);
        // The kept entry may be stored after the callback fires, so its appearance is polled.
        waitFor("the callback", () -> CachedHttpRetry.entries(ApplicationDelegate.getContext(), EVENT).size() == 1);
        CachedHttpRetry kept = CachedHttpRetry.entries(ApplicationDelegate.getContext(), EVENT).get(0);
        assertEquals(url, kept.url());
        // The callback's class name is stored with the URL, which is what lets the replay call
        // Recorder again.
        assertEquals(Recorder.class.getName(), kept.callbackClassName());

        server.start();
        // Reopening the event with the server back up sends the kept request.
        Launcher.openEvent("Spring Summit");
        waitFor("the callback", () -> Recorder.results.size() == 2);

        JsonHttpResult sent = (JsonHttpResult) Recorder.results.get(1)[0];
        // This time the flag is wasRetried, so true marks a replayed send.
        assertEquals(true, Recorder.results.get(1)[1]);
        assertEquals("Offline note", sent.json.getString("title"));
        assertEquals("Offline note", server.records(EVENT, "notes").get(0).getString("title"));
        // A successful replay removes the entry from the queue.
        assertTrue(CachedHttpRetry.entries(ApplicationDelegate.getContext(), EVENT).isEmpty());
    }

    @Test
    public void anEmptyBatchLeavesTheRetryQueuesChangeNotificationsOn() throws Exception {
        Launcher.openEvent("Spring Summit");
        Uri retries = HttpRetryContentProvider.getUri(EVENT).build();
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
        // An empty batch runs before the observer is registered; the test checks it leaves later
        // notifications working.
        resolver.applyBatch(retries.getAuthority(), new ArrayList<>());
        List<Uri> changed = new ArrayList<>();
        resolver.registerContentObserver(retries, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        // Deleting with an oid that matches no row still notifies exactly once, with the retry
        // URI.
        offMain(() -> resolver.delete(retries, "oid = ?", new String[]{"none"}));
        assertEquals(List.of(retries), changed);
    }

    @Test
    public void theSelectedDataCenterGivesTheHost() throws Exception {
        Map<String, String> dataCenters = new LinkedHashMap<>();
        dataCenters.put("us", server.baseUrl());
        dataCenters.put("eu", server.baseUrl().replace("127.0.0.1", "localhost"));
        LocalBackend.pointHosts(dataCenters);

        String usUrl = new CompassUriBuilder(UrlType.V3_EVENT_THEME, EVENT).toString();
        // With no data center selected, the builder uses the "us" host.
        assertEquals(server.baseUrl() + "/api/events/" + EVENT + "/theme", usUrl);

        PreferencesHelper.setSelectedAppDataCenter("eu");
        String euUrl = new CompassUriBuilder(UrlType.V3_EVENT_THEME, EVENT).toString();
        assertNotEquals(usUrl, euUrl);
        assertEquals(dataCenters.get("eu") + "/api/events/" + EVENT + "/theme", euUrl);

        // The theme is fetched through the "eu" URL and its JSON parses as usual.
        HttpResult theme = offMain(CompassHttpClient.getInstance().get(euUrl, null, null)::waitForResponse);
        assertEquals("#2E7D32", ((JsonHttpResult) theme).json.getJSONObject("theme").getJSONObject("colors")
                .getJSONObject("app_navigation_bar_color").getString("hex"));
        assertEquals("localhost:" + server.baseUrl().replaceAll(".*:", ""), server.lastRequest().header("Host"));
    }
}

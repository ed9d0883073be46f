/*
 * Tests the launcher's event lifecycle against a LocalBackend server, using Launcher's helpers to
 * wait for rows, started activities and dialogs. Each test builds activities by hand from the
 * intents started before them, walking from the directory to the downloading screen, the opening
 * screen and the guide. Results are checked in several places together: the Event record, its
 * database file, the event folder and the EventCache entry. Dialogs are driven through
 * ShadowDialog's latest dialog, and the main looper is idled after clicks whose effects run on it.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.event.cache.EventCache;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRelatedPathHelper;
import com.pelnenix.bearing.client.eventdirectory.view.DownloadProgressBar;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;


/**
 * From the launcher against the LocalServer: downloading (with and without a short code), pausing, cancelling,
 * opening and deleting an event, and switching the data centre.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDownloadTest {

    /**
     * Started in setUp after Launcher.setUpDevice and stopped in tearDown.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /** Runs the download screen until it opens the event (its bar full); returns the opening intent. */
    private static Intent download(Intent downloading) throws InterruptedException {
        // setup() runs the screen to resumed; nextStarted then polls until it starts
        // EventOpeningActivity, and the bar must read 100 at that moment.
        EventDownloadingActivity activity = Robolectric.buildActivity(EventDownloadingActivity.class, downloading).setup().get();
        Intent opening = nextStarted(activity, EventOpeningActivity.class);
        assertEquals(100, ((DownloadProgressBar) activity.findViewById(R.id.event_downloading_progress)).getProgress());
        return opening;
    }

    /**
     * False both when no Event has the oid and when the one found is not marked downloaded.
     */
    private static boolean isDownloaded(String oid) {
        Event event = SyncObject.findFirstByOid(Event.class, oid);
        return event != null && event.isDownloaded();
    }

    /**
     * Depth-first search for the first EditText, which finds the password field in a dialog's
     * decor view without its id.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The ViewGroup check is in the loop condition, so a view that is not a group ends the
        // loop at once and the method returns null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AlertDialog latestDialog() {
        // The cast expects the latest dialog to be an AppCompat AlertDialog; ShadowDialog tracks
        // only the most recently shown dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void publicEventDownloadsOpensTheGuideAndIsDeleted() throws Exception {
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class).setup().get();
        // A public event's row goes straight to the downloading screen, with no password dialog.
        row(directory, EventDirectoryController.CURRENT_TAG, "Spring Summit").itemView.performClick();
        Intent opening = download(nextStarted(directory, EventDownloadingActivity.class));

        // After the download the event is marked downloaded, its database file and event.json
        // exist, and its EventCache entry is gone.
        assertTrue(isDownloaded("evt-spring"));
        assertTrue(DatabaseHelper.databaseFileExists("evt-spring"));
        assertTrue(new File(EventRelatedPathHelper.getEventFolder("evt-spring"), "event.json").exists());
        assertNull(EventCache.getInstance().getCachedEvent("evt-spring"));

        Intent guide = nextStarted(Robolectric.buildActivity(EventOpeningActivity.class, opening).setup().get());
        assertEquals("nx://eventGuide", guide.getDataString());
        assertEquals("evt-spring", guide.getStringExtra("eventOid"));
        assertEquals("evt-spring", Event.getSelectedEventOid());

        // back in the directory, the row says downloaded; a tap opens it, a long press deletes it
        directory = Robolectric.buildActivity(EventDirectoryController.class).setup().get();
        RecyclerView.ViewHolder row = row(directory, EventDirectoryController.CURRENT_TAG, "Spring Summit");
        assertTrue(((TextView) row.itemView.findViewById(android.R.id.text2)).getText().toString().endsWith("Downloaded"));
        // For a downloaded event a tap starts the opening screen directly, without a new download.
        row.itemView.performClick();
        assertEquals("evt-spring", nextStarted(directory, EventOpeningActivity.class).getStringExtra("eventOid"));
        // The long press must be handled; it shows a confirmation dialog whose positive button
        // deletes the event.
        assertTrue(row.itemView.performLongClick());
        // Idling runs pending main-looper work before the dialog is read and again after its
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deletion clears the downloaded state and removes the database file and the whole event
        // folder.
        assertFalse(isDownloaded("evt-spring"));
        assertFalse(DatabaseHelper.databaseFileExists("evt-spring"));
        assertFalse(new File(EventRelatedPathHelper.getEventFolder("evt-spring")).exists());
    }

    @Test
    public void lockedEventRefusesAWrongCodeAndDownloadsWithTheRightOne() throws Exception {
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class).setup().get();
        // "Autumn Forum" is locked, so a tap shows a password dialog instead of starting a
        // download.
        RecyclerView.ViewHolder row = row(directory, EventDirectoryController.CURRENT_TAG, "Autumn Forum");

        row.itemView.performClick();
        AlertDialog password = latestDialog();
        editText(password.getWindow().getDecorView()).setText("WRONG");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal shows a new dialog, so the test waits for the latest dialog to differ from
        // the password one; its message must be event_password_wrong and no activity may start.
        waitFor("the refusal", () -> latestDialog() != password);
        assertEquals(directory.getString(R.string.event_password_wrong),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(directory).getNextStartedActivity());

        // A second tap opens a fresh password dialog; with the right code the download screen
        // starts, and its directory info URL carries an event_secret parameter.
        row.itemView.performClick();
        AlertDialog second = latestDialog();
        editText(second.getWindow().getDecorView()).setText("autumn");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent downloading = nextStarted(directory, EventDownloadingActivity.class);
        assertTrue(downloading.getStringExtra(EventDownloadingActivity.EXTRA_DIRECTORY_INFO_URL).contains("event_secret="));
        download(downloading);
        assertTrue(isDownloaded("evt-autumn"));
        // The secret is stored on the downloaded Event.
        assertNotNull(SyncObject.findFirstByOid(Event.class, "evt-autumn").getAsString(Event.EVENT_SECRET));
    }

    @Test
    public void pausingAndCancellingStopTheDownload() throws Exception {
        // the server answers the download info only after a delay, while the user pauses or cancels
        LightWeightEvent winter = LightWeightEvent.fromJSON(new JSONObject().put("oid", "evt-winter").put("name", "Winter Expo"));
        // The delay parameter makes the server hold its answer for 1500 ms, leaving time to pause
        // or cancel before any data arrives.
        Intent intent = EventDownloadingActivity.buildEventDownloadingIntent(ApplicationDelegate.getContext(), "evt-winter",
                server.baseUrl() + "/api/events/evt-winter?delay=1500", winter, null);

        EventDownloadingActivity paused = Robolectric.buildActivity(EventDownloadingActivity.class, intent).setup().get();
        // Waits for the EventCache entry that shows the download was queued before pressing pause.
        waitFor("the queued download", () -> EventCache.getInstance().getCachedEvent("evt-winter") != null);
        paused.findViewById(R.id.event_downloading_pause).performClick();
        // the download service takes the pause on its own thread
        waitFor("the paused download", () -> "pausedDownload".equals(EventCache.getInstance().getCachedEvent("evt-winter").optString("flag")));
        // Sleeps past the server's 1500 ms delay, so its answer has come; the event must still not
        // be downloaded and no opening screen may start.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isDownloaded("evt-winter"));
        assertNull(shadowOf(paused).getNextStartedActivity());

        // A second screen with the same intent requeues the download: its cache flag goes from
        // "pausedDownload" back to "queued" before cancel is pressed.
        EventDownloadingActivity cancelled = Robolectric.buildActivity(EventDownloadingActivity.class, intent).setup().get();
        waitFor("the queued download", () -> "queued".equals(EventCache.getInstance().getCachedEvent("evt-winter").optString("flag")));
        cancelled.findViewById(R.id.event_downloading_cancel).performClick();
        // Cancel finishes the screen at once; the background effects are checked only after the
        // server's delay has passed.
        assertTrue(cancelled.isFinishing());
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel removes the cache entry and the temporary database archive and leaves the event
        // not downloaded.
        assertNull(EventCache.getInstance().getCachedEvent("evt-winter"));
        assertFalse(isDownloaded("evt-winter"));
        assertFalse(new File(EventRelatedPathHelper.getDatabaseArchiveTempPath("evt-winter")).exists());
    }

    @Test
    public void switchingDataCentreChangesTheHostOfTheNextRequest() throws Exception {
        // A second server acts as the EU data centre; the finally block stops it whatever the
        // test's outcome.
        LocalServer eu = new LocalServer();
        eu.start();
        try {
            // LinkedHashMap keeps insertion order, so pointHosts receives "us" before "eu".
            Map<String, String> dataCenters = new LinkedHashMap<>();
            dataCenters.put("us", server.baseUrl());
            dataCenters.put("eu", eu.baseUrl());
            LocalBackend.pointHosts(dataCenters);
            EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class).setup().get();
            // Waiting for the row shows the directory loaded from the US host while the EU server
            // has seen no request.
            row(directory, EventDirectoryController.CURRENT_TAG, "Spring Summit");
            assertNull(eu.lastRequest());

            // The drawer's data-centre entry opens a dialog; confirming it must send the next
            // request, "/api/directory", to the EU host.
            directory.findViewById(R.id.event_directory_drawer_data_center).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("a request to the EU host", () -> eu.lastRequest() != null);
            assertEquals("/api/directory", eu.lastRequest().path);
        } finally {
            eu.stop();
        }
    }
}

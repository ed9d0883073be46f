/*
 * Checks the sync loop that runs while an event's guide is open, against a LocalServer. Most tests
 * change records, the theme or the schema on the server, let the loop run, and read the result
 * from the app's database, its settings or its screens. The bookmark test instead makes a change
 * in the app while it is offline and checks what reaches the server. downSyncs counts down-syncs
 * from setUp on, and the tests wait on that count, so each test must begin with none counted.
 * tearDown logs the user out and removes the event because the database outlives each test.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.MainLooper;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.GuideScreens;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeping an opened event up to date against the LocalServer: the sync loop that runs while the event's screens are
 * shown brings the server's changes, deletions, theme and, for a database of an older schema, a whole new database,
 * and sends the user's changes made offline.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private LocalServer server;
    /**
     * Counts each com.pelnenix.downsync.finished notice. The failing-sync test shows that a failed
     * down-sync is counted too, so the count alone does not show success.
     */
    private AtomicInteger downSyncs;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        // Made before any guide opens, so the guide's first down-sync brings the count to 1.
        downSyncs = Launcher.count("com.pelnenix.downsync.finished");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the app database outlives the test's app (a constant path): the user logs out and the event goes
        new AuthenticationHelper().logOutOfEvent(null);
        Launcher.removeEvents("evt-spring");
    }

    /** Opens the event's guide, which starts the sync loop, and waits for its first down-sync. */
    private ActivityController<EventGuideController> openGuide() throws Exception {
        // Building the guide with setup() starts the sync loop, and the wait below depends on
        // downSyncs reaching 1.
        ActivityController<EventGuideController> guide = Robolectric.buildActivity(EventGuideController.class,
                Launcher.openEvent("Spring Summit")).setup();
        waitFor("the first down-sync", () -> downSyncs.get() == 1);
        return guide;
    }

    @Test
    public void aRowChangedOnTheServerArrivesAndADeletedOneGoes() throws Exception {
        openGuide();
        // sess-keynote and sess-panel are not put by the test, so they are records the event
        // already holds. The keynote is named "Opening Keynote" before this change.
        server.putRecord("evt-spring", "sessions", new JSONObject().put("oid", "sess-keynote").put("name", "Opening Keynote, moved"));
        server.removeRecord("evt-spring", "sessions", "sess-panel");
        // An attendee comes with its profile nested, and getFirstName below reads the first_name
        // held there.
        server.putRecord("evt-spring", "attendees", new JSONObject().put("oid", "att-ann").put("generation", 1)
                .put("visible", true).put("profile", new JSONObject().put("first_name", "Ann").put("last_name", "Lee")));

        // Waits on downSyncs for the next down-sync, which must bring all three changes at once.
        nextSync(downSyncs);

        assertEquals("Opening Keynote, moved", SyncObject.findFirstByOid(Session.class, "sess-keynote").getName());
        assertNull(SyncObject.findFirstByOid(Session.class, "sess-panel"));
        assertEquals("Ann", SyncObject.findFirstByOid(Attendee.class, "att-ann").getFirstName());
    }

    @Test
    public void aSyncTheServerFailsLeavesTheDatabaseAsItWas() throws Exception {
        Intent opened = Launcher.openEvent("Spring Summit");
        // Read before the failing sync, so the test can check that the failure does not move it.
        String lastSync = EventSetting.settingValueForName("lastDownSyncUTC");
        server.putRecord("evt-spring", "sessions", new JSONObject().put("oid", "sess-keynote").put("name", "Opening Keynote, moved"));
        // Stopping the server before the guide opens makes the guide's very first down-sync fail.
        server.stop();

        Robolectric.buildActivity(EventGuideController.class, opened).setup();
        // The failed sync still raises the count to 1.
        waitFor("the failed down-sync", () -> downSyncs.get() == 1);

        assertEquals("Opening Keynote", SyncObject.findFirstByOid(Session.class, "sess-keynote").getName());
        assertEquals(lastSync, EventSetting.settingValueForName("lastDownSyncUTC"));
        // Restarting the server lets the next down-sync bring the rename that the failed one
        // missed.
        server.start();
        nextSync(downSyncs);
        assertEquals("Opening Keynote, moved", SyncObject.findFirstByOid(Session.class, "sess-keynote").getName());
    }

    @Test
    public void aBigSyncReplacesTheDatabaseAndKeepsTheUsersRows() throws Exception {
        EventGuideController guide = openGuide().get();
        // A user setting saved before the database is replaced; the test checks that it survives
        // the replacement.
        EventSetting.saveSettingValueForName("Track B", "favourite_track", true);
        // the user writes a note on the keynote from its detail
        User.getInstance().saveAccessTokenFromSecureLogin(server.issueTokenInfo("evt-spring", "ann", 3600), "evt-spring");
        DetailActivity detail = GuideScreens.open(guide, "nx://detail?tableName=activities&oid=sess-keynote", DetailActivity.class);
        RecyclerView sections = GuideScreens.fragmentView(detail).findViewById(R.id.view_detail_main_recyclerview);
        // The first section row of the keynote's detail holds the note button. The button starts a
        // second DetailActivity, which serves as the note editor.
        Launcher.rows(sections, 1).get(0).findViewById(R.id.view_detail_buttonbar_note).performClick();
        View editor = GuideScreens.fragmentView(GuideScreens.start(Launcher.nextStarted(detail), DetailActivity.class));
        // The test waits for the save button to be enabled, its sign that the editor has loaded.
        waitFor("the note loaded", () -> editor.findViewById(R.id.edit_notes_save).isEnabled());
        ((EditText) editor.findViewById(R.id.edit_notes_text)).setText("Ask about engines");
        editor.findViewById(R.id.edit_notes_save).performClick();
        // Waiting for the note to reach the server makes sure it was sent before the schema
        // changes.
        waitFor("the note on the server", () -> !server.records("evt-spring", "notes").isEmpty());
        server.putRecord("evt-spring", "sessions", new JSONObject().put("oid", "sess-workshop").put("name", "Workshop"));
        // After upgradeSchema the app's database is of an older schema, so the loop is expected to
        // fetch a whole new database. A com.pelnenix.didMigrateDb notice announces it.
        server.upgradeSchema("evt-spring");
        AtomicInteger replaced = Launcher.count("com.pelnenix.didMigrateDb");

        // Advances the main looper's clock by 60 seconds, so the sync loop's delayed tasks run
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        waitFor("the new database", () -> replaced.get() == 1);
        assertEquals("Workshop", SyncObject.findFirstByOid(Session.class, "sess-workshop").getName());
        // schemaVersion reads "2" only in the new database.
        assertEquals("2", EventSetting.settingValueForName("schemaVersion"));
        assertEquals("Track B", EventSetting.settingValueForName("favourite_track"));
        // the note still reads the same in the user's notes
        MyNotesActivity notes = GuideScreens.open(guide, "nx://notes", MyNotesActivity.class);
        List<View> rows = Launcher.rows(GuideScreens.fragmentView(notes).findViewById(R.id.my_notes_list), 1);
        assertNotNull(Launcher.findText(rows, "Opening Keynote"));
        assertNotNull(Launcher.findText(rows, "Ask about engines"));
    }

    @Test
    public void aThemeColourChangedOnTheServerReachesTheScreens() throws Exception {
        EventGuideController guide = openGuide().get();
        server.setEventColor("evt-spring", "#AD1457");

        nextSync(downSyncs);

        // The colour from the server must be the one the guide applies to its action bar.
        assertEquals(Color.parseColor("#AD1457"), guide.getActionBarBackgroundColor());
    }

    @Test
    public void aBookmarkMadeOfflineIsSentOnceTheServerIsReachable() throws Exception {
        Intent opened = Launcher.openEvent("Spring Summit");
        // The token is saved before the guide is built, so the guide can load the user's profile,
        // which the test waits for.
        User.getInstance().saveAccessTokenFromSecureLogin(server.issueTokenInfo("evt-spring", "ann", 3600), "evt-spring");
        ActivityController<EventGuideController> guide = Robolectric.buildActivity(EventGuideController.class, opened).setup();
        waitFor("the user's profile", () -> User.getInstance().hasProfileInfo());
        // From here the device is offline, so the bookmark below cannot reach the server.
        setOnline(false);
        // MainLooper.offMain runs createBookmarkAndSync off the main thread.
        MainLooper.offMain(() -> Bookmark.createBookmarkAndSync("activities", "sess-keynote"));
        assertTrue(server.records("evt-spring", "bookmarks").isEmpty());

        // back online, the user leaves the event's screens and comes back to them
        setOnline(true);
        // The guide is paused and stopped, 5 seconds pass, and it is started again, the same steps
        // as a user who leaves and comes back. The up-sync then sends the waiting bookmark.
        guide.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        guide.start().resume();

        // The up-sync is over only when its cache is empty and its thread is no longer syncing.
        // Checking both keeps the server from being read while the bookmark has been taken but not
        // yet sent.
        waitFor("the up-sync", () -> SynchronizationClient.getInstance().getUpSyncThread().getUpSyncCache().peek() == null
                && !SynchronizationClient.getInstance().getUpSyncThread().isSyncing());
        List<JSONObject> sent = server.records("evt-spring", "bookmarks");
        // Exactly one bookmark arrives, and it is for sess-keynote.
        assertEquals(1, sent.size());
        assertEquals("sess-keynote", sent.get(0).getString("entity_oid"));
    }

    /**
     * Fakes the mobile network as connected or disconnected through Robolectric's
     * ConnectivityManager shadow. When offline, the active network is set to null, so code that
     * asks for it gets none.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(online ? mobile : null);
    }
}

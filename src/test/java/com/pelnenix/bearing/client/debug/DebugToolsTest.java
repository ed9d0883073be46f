/*
 * Drives the app under Robolectric against a LocalBackend server. Each test opens the "Winter
 * Expo" guide through Launcher, acts through a debug or screenshot entry point, and then checks
 * the result. The first test reads the facts the server recorded, and the second reads the side
 * navigation's settings entries. tearDown clears and saves the flag override, stops the server and
 * removes the event, because tests share the app's state and database.
 */
package com.pelnenix.bearing.client.debug;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.client.DebugApplicationSettings;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.GuideScreens;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.eventextras.SideNavSettingsModel;
import com.pelnenix.bearing.receiver.ScreenshotReceiver;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The debug screens' feature-flag override, the analytics facts it turns on, and screenshot mode. */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    /**
     * Started for each test in setUp; pageViewFactFor reads the facts it has recorded.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Prepares the device (key store, free space, service bindings) and starts the app through
        // its splash screen before the server comes up.
        Launcher.setUpDevice();
        server = LocalBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        // The override is saved, so it is switched off and saved again here; otherwise a later
        // test would start with the flags this debug screen set.
        DebugApplicationSettings.setOverrideFlags(false);
        DebugApplicationSettings.save();
        server.stop();
        // Removes the event openGuide downloaded; removeEvents first waits for the running
        // down-sync to end and stops the sync.
        Launcher.removeEvents("evt-winter");
    }

    /**
     * Builds the guide activity from the intent Launcher.openEvent returns after downloading the
     * event (if needed) and opening it.
     */
    private static EventGuideController openGuide() throws Exception {
        return Robolectric.buildActivity(EventGuideController.class, Launcher.openEvent("Winter Expo")).setup().get();
    }

    /**
     * Matches on each whole record's string, not parsed fields: true once any fact mentions both
     * "cc_page_view" and the oid.
     */
    private boolean pageViewFactFor(String oid) {
        return server.records("", "facts").stream().anyMatch(f -> f.toString().contains("cc_page_view") && f.toString().contains(oid));
    }

    @Test
    public void featureFlagOverrideTurnsOnTheAnalyticsFacts() throws Exception {
        EventGuideController guide = openGuide();

        // the override and the core analytics flag, switched on in the debug screen, apply from the app's next start
        View flags = GuideScreens.fragmentView(GuideScreens.open(guide, "nx://debugFeatureFlags", DebugActivity.class));
        Launcher.findText(List.of(flags), guide.getString(R.string.debug_override_flags)).performClick();
        Launcher.findText(List.of(flags), "core_analytics_integration").performClick();
        // Re-initialises analytics with the toggled flags, as the app's next start would, so they
        // apply to the detail screen opened next.
        CCAnalyticsExtentions.initialize(RuntimeEnvironment.getApplication());
        GuideScreens.open(guide, "nx://detail?tableName=activities&oid=sess-w-closing", DetailActivity.class);
        // waitFor polls until the fact reaches the server rather than asserting at once.
        waitFor("the page view's fact", () -> pageViewFactFor("sess-w-closing"));

        // the override switched off: a screen viewed sends no fact
        Launcher.findText(List.of(flags), guide.getString(R.string.debug_override_flags)).performClick();
        // Uses a different session's detail, so a fact left by the earlier screen cannot affect
        // the check.
        View detail = GuideScreens.fragmentView(GuideScreens.open(guide, "nx://detail?tableName=activities&oid=sess-w-data", DetailActivity.class));
        waitFor("the session's detail", () -> Launcher.findText(List.of(detail), "Data Panel") != null);
        // waitFor cannot show that something never arrives, so a fixed pause gives any fact time
        // to reach the server before its absence is asserted.
        Thread.sleep(500);
        assertFalse(pageViewFactFor("sess-w-data"));
    }

    @Test
    public void screenshotModeTurnsOffTheGame() throws Exception {
        // With the game feature on, the side navigation is expected to list the settings entry;
        // screenshot mode must then remove it.
        server.enableFeature("evt-winter", "game");
        openGuide();
        String settings = RuntimeEnvironment.getApplication().getString(R.string.settings_menu_settings);
        assertTrue(new SideNavSettingsModel(false).stream().anyMatch(s -> s.getTitle().equals(settings)));

        Application app = RuntimeEnvironment.getApplication();
        // Calls the receiver directly with the extras a broadcast would carry; the URL points at
        // the event's activities list.
        new ScreenshotReceiver().onReceive(app, new Intent().putExtra("screenshot_mode", true)
                .putExtra("screenshot_nx_url", "nx://activities?eventOid=evt-winter"));
        // A new SideNavSettingsModel builds its entries again, so it reflects the mode the
        // receiver just set.
        assertFalse(new SideNavSettingsModel(false).stream().anyMatch(s -> s.getTitle().equals(settings)));
    }
}

/*
 * Starts the event directory against a LocalBackend server and reads each tab's RecyclerView by
 * binding every row through Launcher.bound. The main looper is idled while polling, because the
 * server's answers reach the lists through it. The main test checks both tabs' lists and that a
 * tab switch hides one fragment and shows the other. It then checks that a submitted search
 * reaches the server and narrows both tabs. The second test checks the launch intent's URL and the
 * activity it resolves to.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The launcher: the event directory's current and past tabs list the LocalServer's events, and a search narrows them. */
@RunWith(RobolectricTestRunner.class)
public class EventDirectoryControllerTest {

    /**
     * Started in setUp and stopped in tearDown; the search test reads its last request to see the
     * query that was sent.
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

    /** The event names of a tab's list; binding the last row loads the next page, as scrolling to it does. */
    private static List<String> names(EventDirectoryController activity, String tag) {
        // Tabs are fragments found by CURRENT_TAG or PAST_TAG; a hidden fragment keeps its view,
        // so either tab can be read without selecting it.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = fragment.getView().findViewById(R.id.event_directory_list);
        List<String> names = new ArrayList<>();
        // getItemCount is read again on each pass, so rows added while binding (the next page) are
        // read in the same call.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = Launcher.bound(list, i);
            TextView name = holder.itemView.findViewById(android.R.id.text1);
            // Rows with no text1 view are skipped; each row that has a name must also show a
            // non-empty second line.
            if (name != null) {
                names.add(name.getText().toString());
                assertFalse(((TextView) holder.itemView.findViewById(android.R.id.text2)).getText().toString().isEmpty());
            }
        }
        return names;
    }

    /** Idles the main looper (the HTTP answers come through it) until the tab lists the expected names. */
    private static void assertListsEventually(List<String> expected, EventDirectoryController activity, String tag) throws Exception {
        // Allows 20 seconds of wall time; the loop stops early once the names match, and the final
        // assertEquals reports the last names read.
        long end = System.currentTimeMillis() + 20_000;
        List<String> names = names(activity, tag);
        while (!expected.equals(names) && System.currentTimeMillis() < end) {
            // Runs the queued main-looper tasks that deliver the HTTP answers to the lists; the
            // short sleep gives the network thread time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            names = names(activity, tag);
        }
        assertEquals(expected, names);
    }

    @Test
    public void launcherListsCurrentAndPastEventsAndSearchNarrowsThem() throws Exception {
        EventDirectoryController activity = Robolectric.buildActivity(EventDirectoryController.class).setup().get();

        // List equality compares order too, so each tab must list the events in exactly the
        // server's order.
        assertListsEventually(List.of("Spring Summit", "Autumn Forum", "Winter Expo"), activity, EventDirectoryController.CURRENT_TAG);
        assertListsEventually(List.of("Mountain Summit", "Harbor Conference", "Lakeside Meetup"), activity, EventDirectoryController.PAST_TAG);

        TabLayout tabs = activity.findViewById(R.id.event_directory_tabs);
        assertEquals(2, tabs.getTabCount());
        // PAST starts hidden; selecting the second tab hides CURRENT and shows PAST.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(EventDirectoryController.PAST_TAG).isHidden());
        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(EventDirectoryController.CURRENT_TAG).isHidden());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag(EventDirectoryController.PAST_TAG).isHidden());

        ((EditText) activity.findViewById(R.id.event_directory_search)).setText("summit");
        // One submitted search refreshes both tabs; the server's last request must carry it as
        // "search=summit".
        activity.submitSearch();
        assertListsEventually(List.of("Spring Summit"), activity, EventDirectoryController.CURRENT_TAG);
        assertListsEventually(List.of("Mountain Summit"), activity, EventDirectoryController.PAST_TAG);
        assertTrue(server.lastRequest().query.contains("search=summit"));

        ((EditText) activity.findViewById(R.id.event_directory_search)).setText("dinner");
        activity.submitSearch();
        // "dinner" matches only a past event, so the empty expected list asserts that the current
        // tab ends with no named rows at all.
        assertListsEventually(List.of("Founders Dinner"), activity, EventDirectoryController.PAST_TAG);
        assertListsEventually(List.of(), activity, EventDirectoryController.CURRENT_TAG);
    }

    @Test
    public void theLauncherOpensTheDirectoryUrl() throws Exception {
        // startApp runs the splash screen and returns the intent it starts; its URL must be the
        // app's scheme plus "://eventDirectory", and the manifest must resolve it to
        // EventDirectoryController.
        Intent directory = Launcher.startApp();
        assertEquals(ApplicationDelegate.getContext().getString(R.string.cc_url_scheme) + "://eventDirectory", directory.getDataString());
        assertEquals(EventDirectoryController.class.getName(),
                ApplicationDelegate.getContext().getPackageManager().resolveActivity(directory, 0).activityInfo.name);
    }
}

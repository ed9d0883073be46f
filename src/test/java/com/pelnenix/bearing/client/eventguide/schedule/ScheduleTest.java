package com.pelnenix.bearing.client.eventguide.schedule;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule of Winter Expo (sessions on its two days) as a user reaches it: downloaded from the LocalServer, opened,
 * then the launch area's Schedule button.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
        new EventRemovalTask("evt-winter").removeEvent();
    }

    /** Opens Winter Expo and taps its Schedule button; returns the schedule screen. */
    private static ScheduleActivity openSchedule() throws Exception {
        return scheduleScreen().get();
    }

    private static ActivityController<ScheduleActivity> scheduleScreen() throws Exception {
        EventGuideController guide = Robolectric.buildActivity(EventGuideController.class, Launcher.openEvent("Winter Expo")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = guide.getSupportFragmentManager().findFragmentByTag("centerFragment").getView().findViewById(R.id.launch_area_grid);
        waitFor("the launch buttons", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        return Robolectric.buildActivity(ScheduleActivity.class, Launcher.nextStarted(guide)).setup();
    }

    /** The schedule tab's list fragment of the given type. */
    private static <T extends Fragment> T tab(FragmentActivity schedule, Class<T> type) {
        Fragment tabs = schedule.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the view with the id in each row of the list. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            TextView text = row(list, i).findViewById(id);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** The view of the list's row at the position, laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the list's session names are the expected ones. */
    private static void assertSessions(RecyclerView list, String... names) throws InterruptedException {
        List<String> expected = List.of(names);
        try {
            waitFor("the sessions " + expected, () -> expected.equals(texts(list, R.id.list_name)));
        } catch (AssertionError e) {
            assertEquals(expected, texts(list, R.id.list_name));
        }
    }

    @Test
    public void eachDayListsItsSessionsInTimeOrder() throws Exception {
        ScheduleListFragment all = tab(openSchedule(), ScheduleListFragment.class);
        RecyclerView list = all.getRecyclerView();
        assertSessions(list, "Welcome Breakfast", "Sketching Workshop", "Portfolio Clinic");
        assertEquals(List.of("8:00 AM", "10:00 AM", "10:30 AM"), texts(list, R.id.list_start_time));

        Spinner days = all.getView().findViewById(R.id.cc_event_guide_schedule_spinner);
        days.setSelection(days.getSelectedItemPosition() + 1);
        assertSessions(list, "Data Panel", "Closing Keynote");
    }

    @Test
    public void aSearchNarrowsTheDay() throws Exception {
        ScheduleActivity schedule = openSchedule();
        RecyclerView list = tab(schedule, ScheduleListFragment.class).getRecyclerView();
        assertSessions(list, "Welcome Breakfast", "Sketching Workshop", "Portfolio Clinic");
        Menu menu = ((Toolbar) schedule.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_search).expandActionView();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("design", true);
        assertSessions(list, "Sketching Workshop");
    }

    @Test
    public void aFilterNarrowsTheScheduleToATrack() throws Exception {
        ActivityController<ScheduleActivity> screen = scheduleScreen();
        ScheduleActivity schedule = screen.get();
        ScheduleListFragment all = tab(schedule, ScheduleListFragment.class);
        assertSessions(all.getRecyclerView(), "Welcome Breakfast", "Sketching Workshop", "Portfolio Clinic");
        ((Toolbar) schedule.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter).getActionView().performClick();
        ShadowActivity.IntentForResult request = shadowOf(schedule).getNextStartedActivityForResult();
        screen.pause().stop();
        ScheduleFilterActivity filter = Robolectric.buildActivity(ScheduleFilterActivity.class, request.intent).setup().get();
        RecyclerView categories = filter.findViewById(R.id.schedule_filter_category_list);
        tap(categories, R.id.schedule_filter_category_name, "Tracks");
        tap(categories, R.id.schedule_filter_category_option_name, "Design");
        filter.findViewById(R.id.schedule_filter_category_apply_button).performClick();

        screen.restart();
        shadowOf(schedule).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        screen.resume();
        assertSessions(all.getRecyclerView(), "Sketching Workshop", "Portfolio Clinic");
        TextView banner = all.getView().findViewById(R.id.filter_banner_text);
        waitFor("the filter banner", () -> banner.isShown());
        assertEquals("Filtered by Design", banner.getText().toString());
    }

    /** Taps the row of the list whose view with the id shows the text, once listed. */
    private static void tap(RecyclerView list, int id, String text) throws InterruptedException {
        waitFor(text, () -> texts(list, id).contains(text));
        row(list, texts(list, id).indexOf(text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

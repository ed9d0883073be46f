/*
 * Tests the Winter Expo schedule screens against a local backend. scheduleScreen opens the event,
 * can save a login token, builds the guide, and clicks the first launch-area button. It then
 * builds ScheduleActivity from the intent that click started. The tests list, search, filter, add
 * and reserve sessions, create and edit custom items, and export to the calendar, checking both
 * the lists and the records the server holds. Screens started for a result are built by hand from
 * the recorded intent, and their result is fed back between restart and resume of the schedule's
 * controller. DeviceCalendar is an in-memory calendar provider that the export writes to and the
 * test reads back.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.row;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.tab;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.texts;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.toggle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.myschedule.EditCustomScheduleItemActivity;
import com.pelnenix.bearing.client.eventguide.myschedule.EditScheduleItemIntentBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule of Winter Expo (sessions on its two days) as a user reaches it: downloaded from the LocalServer, opened,
 * then the launch area's Schedule button.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Tests read its schedule_items and session_registrations to see what the app sent.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Logs out of the event as well as removing it, because some tests save a token through
        // User.getInstance().
        new AuthenticationHelper().logOutOfEvent(null);
        Launcher.removeEvents("evt-winter");
    }

    /** Opens Winter Expo and taps its Schedule button; returns the schedule screen. */
    private ScheduleActivity openSchedule() throws Exception {
        // Logged out, and only the activity is returned, for tests that need no control of its
        // lifecycle.
        return scheduleScreen(false).get();
    }

    /** Opens Winter Expo, as user "ann" when logged in, and taps its Schedule button. */
    private ActivityController<ScheduleActivity> scheduleScreen(boolean loggedIn) throws Exception {
        Intent opened = Launcher.openEvent("Winter Expo");
        if (loggedIn) {
            // The token is saved before the guide is built, so the schedule opens already logged
            // in.
            User.getInstance().saveAccessTokenFromSecureLogin(server.issueTokenInfo("evt-winter", "ann", 3600), "evt-winter");
        }
        EventGuideController guide = Robolectric.buildActivity(EventGuideController.class, opened).setup().get();
        // Idles the main looper so the guide's fragments are created before the launch grid is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = guide.getSupportFragmentManager().findFragmentByTag("centerFragment").getView().findViewById(R.id.launch_area_grid);
        waitFor("the launch buttons", () -> grid.getChildCount() > 0);
        // The first launch button is the one expected to open the schedule; its started intent
        // builds the activity below.
        grid.getChildAt(0).performClick();
        // Returns the controller so tests can pause, stop, restart and resume the screen around
        // screens started for a result.
        return Robolectric.buildActivity(ScheduleActivity.class, Launcher.nextStarted(guide)).setup();
    }

    /** Waits until the list's session names are the expected ones. */
    private static void assertSessions(RecyclerView list, String... names) throws InterruptedException {
        List<String> expected = List.of(names);
        // If the wait times out, comparing again with assertEquals turns the failure into one that
        // shows the expected and the actual names.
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
        // Three start times in 12-hour form, one per session in the same order as the names.
        assertEquals(List.of("8:00 AM", "10:00 AM", "10:30 AM"), texts(list, R.id.list_start_time));

        Spinner days = all.getView().findViewById(R.id.cc_event_guide_schedule_spinner);
        // The next spinner position is the second day, which holds the other two sessions.
        days.setSelection(days.getSelectedItemPosition() + 1);
        assertSessions(list, "Data Panel", "Closing Keynote");
    }

    @Test
    public void aSearchNarrowsTheDay() throws Exception {
        ScheduleActivity schedule = openSchedule();
        RecyclerView list = tab(schedule, ScheduleListFragment.class).getRecyclerView();
        assertSessions(list, "Welcome Breakfast", "Sketching Workshop", "Portfolio Clinic");
        Menu menu = ((Toolbar) schedule.findViewById(R.id.toolbar)).getMenu();
        // The search item is expanded before the query is set; setQuery with true also submits it.
        menu.findItem(R.id.action_search).expandActionView();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("design", true);
        // The query does not appear in the workshop's name, so the match comes from some other
        // data of the session.
        assertSessions(list, "Sketching Workshop");
    }

    @Test
    public void aFilterNarrowsTheScheduleToATrack() throws Exception {
        ActivityController<ScheduleActivity> screen = scheduleScreen(false);
        ScheduleActivity schedule = screen.get();
        ScheduleListFragment all = tab(schedule, ScheduleListFragment.class);
        assertSessions(all.getRecyclerView(), "Welcome Breakfast", "Sketching Workshop", "Portfolio Clinic");
        ((Toolbar) schedule.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter).getActionView().performClick();
        // Waits for the filter screen's intent, then stops the schedule as it would be when
        // another screen covers it.
        ShadowActivity.IntentForResult request = startedForResult(schedule, ScheduleFilterActivity.class);
        screen.pause().stop();
        // Robolectric only records started activities, so the filter screen is built from the
        // recorded intent.
        ScheduleFilterActivity filter = Robolectric.buildActivity(ScheduleFilterActivity.class, request.intent).setup().get();
        RecyclerView categories = filter.findViewById(R.id.schedule_filter_category_list);
        // Opens the Tracks category, then picks its Design option, before the filter is applied.
        tap(categories, R.id.schedule_filter_category_name, "Tracks");
        tap(categories, R.id.schedule_filter_category_option_name, "Design");
        filter.findViewById(R.id.schedule_filter_category_apply_button).performClick();

        // restart, receiveResult, resume follows the order in which a returning activity gets its
        // result before it is resumed.
        screen.restart();
        shadowOf(schedule).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        screen.resume();
        // The Design track keeps the workshop and the clinic and drops the breakfast.
        assertSessions(all.getRecyclerView(), "Sketching Workshop", "Portfolio Clinic");
        TextView banner = all.getView().findViewById(R.id.filter_banner_text);
        waitFor("the filter banner", () -> banner.isShown());
        // The banner text is the banner string formatted with the chosen option's name.
        assertEquals(schedule.getString(R.string.schedule_filter_banner, "Design"), banner.getText().toString());
    }

    @Test
    public void addingASessionPutsItOnMyScheduleAndTheServerAndRemovingTakesItOff() throws Exception {
        ScheduleActivity schedule = scheduleScreen(true).get();
        RecyclerView all = tab(schedule, ScheduleListFragment.class).getRecyclerView();
        // toggle on the all-sessions list adds the session; the same call later takes it off
        // again.
        toggle(all, "Welcome Breakfast");
        assertSessions(tab(schedule, MyScheduleListFragment.class).getRecyclerView(), "Welcome Breakfast");
        // The one row on my schedule shows exactly one pill, the on-my-schedule one.
        assertEquals(List.of(schedule.getString(R.string.view_pill_session_on_my_schedule)),
                texts(tab(schedule, MyScheduleListFragment.class).getRecyclerView(), R.id.schedule_item_pill_view));
        // The server's item refers to the session through entity_record_oid.
        waitFor("the server's schedule item", () -> server.records("evt-winter", "schedule_items").stream()
                .anyMatch(item -> "sess-w-welcome".equals(item.optString("entity_record_oid"))));

        toggle(tab(schedule, ScheduleListFragment.class).getRecyclerView(), "Welcome Breakfast");
        // No names given: my schedule must now be empty.
        assertSessions(tab(schedule, MyScheduleListFragment.class).getRecyclerView());
        waitFor("the server's schedule item to go", () -> server.records("evt-winter", "schedule_items").isEmpty());
    }

    @Test
    public void aFullOrClashingSessionIsRefusedAndAPlaceGivenUpIsFreed() throws Exception {
        ScheduleActivity schedule = scheduleScreen(true).get();
        ScheduleListFragment all = tab(schedule, ScheduleListFragment.class);
        // reserve toggles the session and confirms the dialog; the server should record a
        // registration with status registered.
        reserve(all, "Sketching Workshop");
        waitFor("the workshop's place", () -> "registered".equals(registration("sess-w-workshop")));
        assertSessions(tab(schedule, MyScheduleListFragment.class).getRecyclerView(), "Sketching Workshop");

        // the clinic overlaps the workshop; the data panel's one place is another attendee's
        reserve(tab(schedule, ScheduleListFragment.class), "Portfolio Clinic");
        // registration joins the status and the first error code, so a refusal for the overlap
        // reads rejected:session_conflict.
        waitFor("the clash", () -> "rejected:session_conflict".equals(registration("sess-w-clinic")));
        Spinner days = all.getView().findViewById(R.id.cc_event_guide_schedule_spinner);
        // The data panel is on the second day, so the spinner moves on one position before
        // reserving.
        days.setSelection(days.getSelectedItemPosition() + 1);
        reserve(all, "Data Panel");
        waitFor("the full session", () -> "rejected:session_full".equals(registration("sess-w-data")));
        // Neither refused session joins my schedule.
        assertSessions(tab(schedule, MyScheduleListFragment.class).getRecyclerView(), "Sketching Workshop");

        // Back to the first day, where the workshop's pill must read reserved before it is toggled
        // again.
        days.setSelection(days.getSelectedItemPosition() - 1);
        waitFor("the workshop's pill", () -> texts(all.getRecyclerView(), R.id.schedule_item_pill_view)
                .contains(schedule.getString(R.string.view_pill_session_reserved)));
        // Reserving an already reserved session gives its place up; the registration record then
        // disappears from the server.
        reserve(tab(schedule, ScheduleListFragment.class), "Sketching Workshop");
        waitFor("the place given up", () -> registration("sess-w-workshop") == null);
        assertSessions(tab(schedule, MyScheduleListFragment.class).getRecyclerView());
    }

    @Test
    public void aReservationSendsALoggedOutUserToLogInAndTellsAnOfflineOne() throws Exception {
        ScheduleActivity schedule = openSchedule();
        ScheduleListFragment all = tab(schedule, ScheduleListFragment.class);
        reserve(all, "Sketching Workshop");
        // Logged out, the reservation starts a link whose host is authentication.
        assertEquals("authentication", Launcher.nextStarted(schedule).getData().getHost());

        User.getInstance().saveAccessTokenFromSecureLogin(server.issueTokenInfo("evt-winter", "ann", 3600), "evt-winter");
        // Logged in now but without an active network, the toggle must show the offline message,
        // and no registration may reach the server.
        shadowOf((ConnectivityManager) schedule.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toggle(all.getRecyclerView(), "Sketching Workshop");
        TextView message = dialog(schedule).findViewById(android.R.id.message);
        assertEquals(schedule.getString(R.string.session_capacity_offline_reserve_spot_body), message.getText().toString());
        assertEquals(null, registration("sess-w-workshop"));
    }

    @Test
    public void aCustomItemIsSavedAndEditedAndAnEmptyTitleIsRefused() throws Exception {
        ActivityController<ScheduleActivity> screen = scheduleScreen(true);
        ScheduleActivity schedule = screen.get();
        MyScheduleListFragment mine = tab(schedule, MyScheduleListFragment.class);
        // The add button starts the custom-item form for a result.
        schedule.findViewById(R.id.schedule_tabs_add_button).performClick();
        ShadowActivity.IntentForResult form = startedForResult(schedule, EditCustomScheduleItemActivity.class);
        screen.pause().stop();
        EditCustomScheduleItemActivity edit = Robolectric.buildActivity(EditCustomScheduleItemActivity.class, form.intent).setup().get();
        // An empty title is refused with a toast; the same form is then saved again with a title.
        save(edit, "");
        assertEquals(edit.getString(R.string.schedule_new_schedule_item_activity_title_missing_alert_message), ShadowToast.getTextOfLatestToast());
        save(edit, "Team lunch");
        // The form finishing marks the save as done; its result intent is then handed back to the
        // schedule.
        waitFor("the saved item", edit::isFinishing);
        screen.restart();
        shadowOf(schedule).receiveResult(form.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        screen.resume();
        // made today, before the event: my schedule shows the days before it
        assertSessions(mine.getRecyclerView(), "Team lunch");
        waitFor("the server's item", () -> server.records("evt-winter", "schedule_items").stream().anyMatch(i -> "Team lunch".equals(i.optString("name"))));

        // the item's row opens its detail, whose edit button opens the form on it
        row(mine.getRecyclerView(), 0).performClick();
        Uri detail = Launcher.nextStarted(schedule).getData();
        assertEquals("detail", detail.getHost());
        // The edit intent is built with EditScheduleItemIntentBuilder for the selected event and
        // the oid taken from the detail link.
        Intent editing = EditScheduleItemIntentBuilder.newInstance(Event.getSelectedEvent()).scheduleItem(detail.getQueryParameter("oid")).build(schedule);
        save(Robolectric.buildActivity(EditCustomScheduleItemActivity.class, editing).setup().get(), "Team dinner");
        // The edited title replaces the old one, first in my schedule and then on the server.
        assertSessions(mine.getRecyclerView(), "Team dinner");
        waitFor("the server's edit", () -> server.records("evt-winter", "schedule_items").stream().anyMatch(i -> "Team dinner".equals(i.optString("name"))));
    }

    @Test
    public void theExportWritesMyScheduleToTheCalendar() throws Exception {
        // Registers DeviceCalendar under the calendar authority, so the export's calendar queries
        // and inserts reach it.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        ScheduleActivity schedule = scheduleScreen(true).get();
        // One session on my schedule, so the export should write exactly one event.
        toggle(tab(schedule, ScheduleListFragment.class).getRecyclerView(), "Welcome Breakfast");
        assertSessions(tab(schedule, MyScheduleListFragment.class).getRecyclerView(), "Welcome Breakfast");
        Menu menu = ((Toolbar) schedule.findViewById(R.id.toolbar)).getMenu();
        // Waits until the export item exists and is visible before invoking it.
        waitFor("the export button", () -> menu.findItem(R.id.action_export) != null && menu.findItem(R.id.action_export).isVisible());
        menu.performIdentifierAction(R.id.action_export, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled so the confirmation dialog fragment is attached and can be found by
        // its tag.
        DialogFragment export = (DialogFragment) schedule.getSupportFragmentManager().findFragmentByTag("export_calendar_dialog");
        ((AlertDialog) export.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the user allows the calendar permissions the export asks for
        waitFor("the permission request", () -> shadowOf(schedule).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(schedule).getLastRequestedPermission();
        // Granted on the application shadow and then reported to the activity with two GRANTED
        // entries, one for each permission the export is expected to request.
        shadowOf(schedule.getApplication()).grantPermissions(asked.requestedPermissions);
        schedule.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        List<String> exported = new ArrayList<>();
        // Polls the events table until it has rows, clearing the list on each try so retries do
        // not add duplicates.
        waitFor("the calendar's events", () -> {
            exported.clear();
            try (Cursor events = schedule.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
                while (events.moveToNext()) {
                    exported.add(events.getString(events.getColumnIndex(CalendarContract.Events.TITLE)));
                }
            }
            return !exported.isEmpty();
        });
        // Exactly the one toggled session was exported.
        assertEquals(List.of("Welcome Breakfast"), exported);
    }

    /** The device's calendar provider (Robolectric has none): its calendars and events in an in-memory database. */
    public static final class DeviceCalendar extends ContentProvider {
        /**
         * Created in onCreate and holding both tables for as long as the provider lives.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory SQLite database, so nothing is written to disk.
            db = SQLiteDatabase.create(null);
            // Columns are named by the CalendarContract constants, so values keyed by those
            // constants fit. An insert with a column not listed here fails in SQLite.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, " + String.join(", ", CalendarContract.Calendars.NAME,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR,
                    CalendarContract.Calendars.CALENDAR_TIME_ZONE, CalendarContract.Calendars.ACCOUNT_NAME,
                    CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                    CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.SYNC_EVENTS) + ")");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, " + String.join(", ", CalendarContract.Events.DESCRIPTION,
                    CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
                    CalendarContract.Events.TITLE, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.EVENT_TIMEZONE,
                    CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Events.ALL_DAY,
                    CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, CalendarContract.Events.GUESTS_CAN_MODIFY,
                    CalendarContract.Events.AVAILABILITY, CalendarContract.Events.CUSTOM_APP_URI) + ")");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The table is the URI's first path segment, so an Events URI queries the events
            // table. A URI with no path segment throws.
            return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Any query part is cleared before the new row id is appended, which gives the URI of
            // the inserted row.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Updates only the row whose _id equals the URI's last segment and ignores the given
            // selection. A URI without an id therefore matches no row.
            return db.update(uri.getPathSegments().get(0), values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes nothing and reports zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }
    }

    /** Types the title into the custom item's form and taps its create / save button. */
    private static void save(EditCustomScheduleItemActivity form, String title) {
        ((EditText) form.findViewById(R.id.dialog_my_schedule_event_name)).setText(title);
        form.findViewById(R.id.dialog_my_schedule_custom_event_button_submit).performClick();
        // Idles the looper so the click's work runs before the caller checks the toast or the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status of the server's registration of user ann for the session ("rejected:<error>"), or null for none. */
    private String registration(String session) {
        // Registrations by usr-other are skipped, leaving the test user's. For example, status
        // rejected with first error code session_full gives rejected:session_full, and a record
        // without errors gives just its status.
        return server.records("evt-winter", "session_registrations").stream()
                .filter(r -> session.equals(r.optString("activity_oid")) && !"usr-other".equals(r.optString("user_oid")))
                .map(r -> r.optString("status") + (r.has("errors") ? ":" + r.optJSONArray("errors").optJSONObject(0).optString("code") : ""))
                .findFirst().orElse(null);
    }

    /** Taps the limited session's toggle and confirms the reservation (or giving it up). */
    private static void reserve(ScheduleListFragment list, String session) throws InterruptedException {
        toggle(list.getRecyclerView(), session);
        // The positive button confirms; idling the looper lets the reservation request start
        // before the caller waits on the server.
        dialog(list.requireActivity()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request handlers' dialog (DefaultAlertDialogFragment), once the activity shows it. */
    private static AlertDialog dialog(FragmentActivity activity) throws InterruptedException {
        DialogFragment[] shown = new DialogFragment[1];
        // The assignment inside the condition keeps the fragment; it counts only once its dialog
        // exists and is showing.
        waitFor("the dialog", () -> (shown[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DefaultAlertDialogFragment.TAG)) != null && shown[0].getDialog() != null && shown[0].getDialog().isShowing());
        return (AlertDialog) shown[0].getDialog();
    }

    /** The next activity of the type the activity started for a result. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> type) throws InterruptedException {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each try takes the next recorded intent off the queue, so intents for other activities
        // are used up and skipped while waiting.
        waitFor("a started " + type.getSimpleName(), () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent() != null && type.getName().equals(next[0].intent.getComponent().getClassName()));
        return next[0];
    }

    /** Taps the row of the list whose view with the id shows the text, once listed. */
    private static void tap(RecyclerView list, int id, String text) throws InterruptedException {
        waitFor(text, () -> texts(list, id).contains(text));
        // The text's index among the listed texts is used as the row position to click.
        row(list, texts(list, id).indexOf(text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

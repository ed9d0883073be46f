/*
 * Drives the event guide's attendee, appointment, invitation and contact screens in Robolectric
 * against a LocalServer started for each test. setUp issues tokens for ann, bob and cat, stores
 * their attendee records and 25 guest records, then builds the guide. Each test opens a URL
 * through the guide and asserts that the manifest resolves the started intent to the expected
 * screen. It then waits on conditions that the main looper and the server's records must reach.
 * Most tests log in as ann first. They check both the screen and the records written back to the
 * server. tearDown stops the server, logs out and removes the event.
 */
package com.pelnenix.bearing.client.eventguide;

import static com.pelnenix.bearing.MainLooper.offMain;
import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.findText;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.guide.view.AppointmentsActivity;
import com.pelnenix.bearing.client.eventguide.myschedule.EditCustomScheduleItemActivity;
import com.pelnenix.bearing.client.eventguide.sync.AttendeeSyncService;
import com.pelnenix.bearing.client.eventguide.sync.usersync.UserAggregateSync;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.UrlFragmentActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The attendee directory, the appointments and the contacts as a user reaches them from the guide of the Spring
 * Summit, downloaded from the LocalServer: their nx:// URLs open through the guide's navigation and the manifest's
 * filters. The server lists 25 guests, Bob Stone and Cat Young, and user ann (hidden) as attendees.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeesAndContactsTest {

    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private LocalServer server;
    private EventGuideController guide;
    /**
     * The idents the server assigns to ann, bob and cat. They serve as attendee idents, invitee
     * idents and contact-share endpoints, and they are compared against server records.
     */
    private String ann;
    private String bob;
    private String cat;
    /**
     * ann's whole token info, passed as a JSON string to Launcher.logIn by the tests that act as
     * ann.
     */
    private JSONObject annToken;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        // Each token is issued for the event evt-spring with a lifetime argument of 3600. Only the
        // ident is kept for bob and cat.
        annToken = new JSONObject(server.issueTokenInfo("evt-spring", "ann", 3600));
        ann = annToken.getString("ident");
        bob = new JSONObject(server.issueTokenInfo("evt-spring", "bob", 3600)).getString("ident");
        cat = new JSONObject(server.issueTokenInfo("evt-spring", "cat", 3600)).getString("ident");
        // ann's record has visible false, so the attendee list leaves her out until she makes
        // herself visible.
        attendee("att-ann", ann, "Ann", "Lee", false);
        attendee("att-bob", bob, "Bob", "Stone", true);
        attendee("att-cat", cat, "Cat", "Young", true);
        for (int i = 1; i <= 25; i++) {
            // Guests get idents guest-1 to guest-25 and two-digit last names from %02d; guest 7 is
            // shown as "Guest 07" and guest 25 as "Guest 25".
            attendee("att-guest-" + i, "guest-" + i, "Guest", String.format("%02d", i), true);
        }
        // The guide is built only after every attendee record is on the server. setup() takes it
        // through create, start and resume.
        guide = Robolectric.buildActivity(EventGuideController.class, Launcher.openEvent("Spring Summit")).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server, logs out, and removes the evt-spring event that the tests open and
        // download.
        server.stop();
        new AuthenticationHelper().logOutOfEvent(null);
        Launcher.removeEvents("evt-spring");
    }

    /**
     * Writes one attendee record with generation 1, is_public true and job title Engineer; visible
     * decides whether the list shows the attendee.
     */
    private void attendee(String oid, String ident, String first, String last, boolean visible) throws Exception {
        server.putRecord("evt-spring", "attendees", new JSONObject().put("oid", oid).put("ident", ident).put("generation", 1)
                .put("visible", visible).put("is_public", true).put("profile", new JSONObject().put("first_name", first)
                        .put("last_name", last).put("job_title", "Engineer")));
    }

    /** Opens the URL from the guide; starts the screen the manifest's filters give it, which must be of the type. */
    private <T extends FragmentActivity> T open(String url, Class<T> type) throws Exception {
        // The guide starts the URL's screen. nextStarted returns the intent it started, which
        // start then checks and builds.
        guide.navigateToLaunchItem(url, null);
        return start(nextStarted(guide), type);
    }

    private static <T extends FragmentActivity> T start(Intent intent, Class<T> type) {
        // Resolving the intent through the package manager checks that the manifest's filters send
        // it to the expected activity, so a wrong filter fails here before anything is built.
        assertEquals(type.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View content(FragmentActivity activity) throws InterruptedException {
        // The fragment may not be in the container right after setup, so the helper waits for it
        // and then reads it again for its view.
        waitFor("the screen's fragment", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment.getView();
    }

    /** The texts of the list's rows once it shows the text. */
    private static List<View> rowsShowing(RecyclerView list, String text) throws InterruptedException {
        // The wait condition cannot throw the checked InterruptedException from findText, so the
        // exception is rethrown unchecked.
        waitFor(text, () -> {
            try {
                return findText(rows(list, 0), text) != null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The rows are read again once the text has appeared, so the caller gets the list as it is
        // after the wait.
        return rows(list, 0);
    }

    /** Runs the attendee sync the app gave the job scheduler, as the device runs it. */
    private static void runAttendeeSyncJob() throws Exception {
        // Runs the job scheduled under R.id.attendee_sync_service_job with an empty intent, as the
        // device scheduler would.
        Launcher.runJob(AttendeeSyncService.class, R.id.attendee_sync_service_job, new Intent());
    }

    @Test
    public void attendeeListHoldsEveryPageOfTheServerAndTheSearchNarrowsIt() throws Exception {
        UrlFragmentActivity screen = open("nx://attendees", UrlFragmentActivity.class);
        View view = content(screen);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        List<View> rows = rowsShowing(list, "Guest 25");
        // 27 rows are expected: the 25 guests plus Bob and Cat. Ann is hidden, and waiting for
        // "Guest 25" makes sure the last page has loaded.
        assertEquals(27, rows.size());
        assertNotNull(findText(rows, "Bob Stone"));
        assertNull(findText(rows, "Ann Lee"));

        ((EditText) view.findViewById(R.id.attendee_list_search)).setText("Stone");
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1);
        assertNotNull(findText(rows(list, 1), "Bob Stone"));

        // an attendee opens their detail
        rows(list, 1).get(0).findViewById(R.id.list_item_container).performClick();
        // The row's tap starts DetailActivity, and the attendee's oid travels as the oid extra.
        Intent detail = nextStarted(screen);
        assertEquals(DetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(detail, 0).activityInfo.name);
        assertEquals("att-bob", detail.getStringExtra("oid"));
    }

    @Test
    public void makingMyselfVisibleListsMe() throws Exception {
        // Logged in as ann, who is still hidden, the list shows the hint row and the hidden banner
        // instead of her.
        Launcher.logIn(annToken.toString(), "evt-spring");
        View view = content(open("nx://attendees", UrlFragmentActivity.class));
        RecyclerView list = view.findViewById(R.id.recycler_list);
        List<View> rows = rowsShowing(list, RuntimeEnvironment.getApplication().getString(R.string.attendee_list_hint));
        assertNull(findText(rows, "Ann Lee"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.attendee_list_hidden_banner).getVisibility());

        // The click alone is not what the test then checks: it runs the attendee sync job itself
        // before looking for Ann in the list.
        view.findViewById(R.id.attendee_list_make_me_visible).performClick();
        runAttendeeSyncJob();
        rows = rowsShowing(list, "Ann Lee");
        // Once ann is listed, the hint row and the banner are gone and the User reports her
        // visible for evt-spring.
        assertNull(findText(rows, RuntimeEnvironment.getApplication().getString(R.string.attendee_list_hint)));
        assertEquals(View.GONE, view.findViewById(R.id.attendee_list_hidden_banner).getVisibility());
        assertTrue(User.getInstance().isVisibleOnAttendeeList("evt-spring"));
    }

    @Test
    public void aUserWhoIsNoAttendeeIsToldTheRequestFailed() throws Exception {
        // With ann's attendee record gone from the server, her request to become visible fails.
        server.removeRecord("evt-spring", "attendees", "att-ann");
        Launcher.logIn(annToken.toString(), "evt-spring");
        View view = content(open("nx://attendees", UrlFragmentActivity.class));
        view.findViewById(R.id.attendee_list_make_me_visible).performClick();
        // The failure shows up as the latest toast carrying the generic try-again text, and the
        // make-visible button stays on screen.
        waitFor("the failure", () -> RuntimeEnvironment.getApplication().getString(R.string.universal_fail_to_connect_try_again)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.attendee_list_make_me_visible).getVisibility());
    }

    @Test
    public void appointmentWithTwoPickedAttendeesReachesTheServerAndIsListed() throws Exception {
        Launcher.logIn(annToken.toString(), "evt-spring");
        // With no appointments yet, the empty state's action button opens the form for a new
        // appointment.
        AppointmentsActivity appointments = open("nx://invitations", AppointmentsActivity.class);
        View list = content(appointments);
        waitFor("the empty list", () -> list.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.empty_state_action_button).performClick();
        Intent create = nextStarted(appointments, EditCustomScheduleItemActivity.class);
        EditCustomScheduleItemActivity edit = Robolectric.buildActivity(EditCustomScheduleItemActivity.class, create).setup().get();
        View form = content(edit);
        ((EditText) form.findViewById(R.id.dialog_my_schedule_event_name)).setText("Engine review");

        // In the picker each name is searched until exactly one row matches, and that row is
        // tapped, picking Bob and then Cat.
        form.findViewById(R.id.my_schedule_event_add_invitees).performClick();
        Intent pick = nextStarted(edit, AttendeePickerActivity.class);
        AttendeePickerActivity picker = Robolectric.buildActivity(AttendeePickerActivity.class, pick).setup().get();
        RecyclerView found = content(picker).findViewById(R.id.recycler_list);
        for (String name : List.of("Bob", "Cat")) {
            ((EditText) content(picker).findViewById(R.id.search_field)).setText(name);
            waitFor(name, () -> found.getAdapter().getItemCount() == 1);
            rows(found, 1).get(0).performClick();
        }
        // The picker and the form are built as separate activities, so back ends the picker and
        // its result is handed to the form by hand.
        picker.onBackPressed();
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        form.findViewById(R.id.dialog_my_schedule_custom_event_button_submit).performClick();
        // The form finishes once the appointment is submitted.
        waitFor("the appointment saved", edit::isFinishing);

        waitFor("the invitees on the server", () -> {
            try {
                // ann's own invitee row is filtered out. The rest are compared as sorted
                // "ident:state" strings so order does not matter; both bob and cat must be
                // pending.
                return server.records("evt-spring", "schedule_item_invitees").stream().filter(i -> !ann.equals(i.optString("ident")))
                        .map(i -> i.optString("ident") + ":" + i.optString("state")).sorted().collect(Collectors.toList())
                        .equals(List.of(bob + ":pending", cat + ":pending").stream().sorted().collect(Collectors.toList()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The appointment's name reached the server as the first schedule_items record.
        assertEquals("Engine review", server.records("evt-spring", "schedule_items").get(0).getString("name"));
        // The form's result goes back to the appointments screen as Android would deliver it, and
        // the screen then lists the new appointment.
        shadowOf(appointments).receiveResult(create, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        rowsShowing(list.findViewById(R.id.recycler_list), "Engine review").get(0).performClick();
        // its detail lists the invitees
        RecyclerView detail = content(start(nextStarted(appointments), DetailActivity.class)).findViewById(R.id.view_detail_main_recyclerview);
        rowsShowing(detail, "Bob Stone");
        rowsShowing(detail, "Cat Young");
    }

    @Test
    public void invitationListsAsPendingAndAcceptingItReachesTheServer() throws Exception {
        // bob organises "Coffee with Bob" and has accepted it; ann is invited as pending.
        server.putRecord("evt-spring", "schedule_items", new JSONObject().put("oid", "si-bob").put("name", "Coffee with Bob")
                .put("user_oid", bob).put("appointment_type", "native").put("start_datetime", "2030-01-01 10:00:00.000")
                .put("end_datetime", "2030-01-01 10:30:00.000"));
        server.putRecord("evt-spring", "schedule_item_invitees", new JSONObject().put("oid", "inv-bob").put("schedule_item_oid", "si-bob")
                .put("ident", bob).put("is_organizer", true).put("state", "accepted").put("user_oid", bob));
        server.putRecord("evt-spring", "schedule_item_invitees", new JSONObject().put("oid", "inv-ann").put("schedule_item_oid", "si-bob")
                .put("ident", ann).put("is_organizer", false).put("state", "pending").put("user_oid", bob));
        Launcher.logIn(annToken.toString(), "evt-spring");
        // The user aggregate sync runs off the main thread so the invitation is on the device
        // before the screen opens.
        offMain(() -> {
            new UserAggregateSync(null).sync();
            return null;
        });

        View list = content(open("nx://invitations", AppointmentsActivity.class));
        RecyclerView invitations = list.findViewById(R.id.recycler_list);
        View row = rowsShowing(invitations, "Coffee with Bob").get(0);
        // A pending invitation shows the left button; tapping it sends ann's acceptance.
        assertEquals(View.VISIBLE, row.findViewById(R.id.invitation_left_button).getVisibility());
        row.findViewById(R.id.invitation_left_button).performClick();

        // The server must mark ann's invitee row inv-ann as accepted.
        waitFor("the answer on the server", () -> {
            try {
                return server.records("evt-spring", "schedule_item_invitees").stream()
                        .anyMatch(i -> "inv-ann".equals(i.optString("oid")) && "accepted".equals(i.optString("state")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // the list reloads once the answer's task has updated the invitation
        waitFor("the accepted row", () -> Launcher.bound(invitations, 0).itemView.findViewById(R.id.invitation_left_button).getVisibility() == View.GONE);
    }

    @Test
    public void receivedContactRequestAcceptedIsListedAndAnIgnoredOneGoes() throws Exception {
        // Two pending contact shares reach ann, one from bob and one from cat.
        share(bob, "Bob");
        share(cat, "Cat");
        Launcher.logIn(annToken.toString(), "evt-spring");
        UrlFragmentActivity contacts = open("nx://contacts", UrlFragmentActivity.class);
        RecyclerView list = content(contacts).findViewById(R.id.recycler_list);
        // Once a row shows "2", the first row is tapped to open the pending requests screen.
        rowsShowing(list, "2").get(0).performClick();
        UrlFragmentActivity pending = start(nextStarted(contacts), UrlFragmentActivity.class);
        RecyclerView requests = content(pending).findViewById(R.id.recycler_list);
        rowsShowing(requests, "Cat Young");
        // the rows the list shows (their bindings bind once attached)
        requests.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A fixed 1080x1920 measure and layout attach the request rows as children, so their
        // buttons can be found and clicked.
        requests.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the attached children are collected, so both request rows must fit in the laid-out
        // area.
        List<View> shown = new java.util.ArrayList<>();
        for (int i = 0; i < requests.getChildCount(); i++) {
            shown.add(requests.getChildAt(i));
        }
        // Bob's request is accepted and Cat's is ignored.
        row(shown, "Bob Stone").findViewById(R.id.cc_pending_contact_accept_button).performClick();
        row(shown, "Cat Young").findViewById(R.id.cc_pending_contact_ignore_button).performClick();

        // The sorted statuses of the two shares on the server must read accepted then ignored.
        waitFor("the answers on the server", () -> {
            try {
                return server.records("evt-spring", "contact_shares").stream().map(s -> s.optString("status"))
                        .sorted().collect(Collectors.toList()).equals(List.of("accepted", "ignored"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Both answered requests leave the pending list, and the contacts list then shows Bob but
        // not Cat.
        waitFor("the requests answered", () -> requests.getAdapter().getItemCount() == 0);
        List<View> mine = rowsShowing(list, "Bob Stone");
        assertNull(findText(mine, "Cat Young"));
    }

    @Test
    public void exportWritesTheChosenContactsAndNoneWhenNoneIsChosen() throws Exception {
        share(bob, "Bob");
        share(cat, "Cat");
        Launcher.logIn(annToken.toString(), "evt-spring");
        UrlFragmentActivity contacts = open("nx://contacts", UrlFragmentActivity.class);
        RecyclerView list = content(contacts).findViewById(R.id.recycler_list);
        rowsShowing(list, "2");
        // Both shares are accepted directly through the handler, so both contacts are offered for
        // export.
        new com.pelnenix.bearing.client.contactsharing.ContactSharingHandler().acceptContact(bob);
        new com.pelnenix.bearing.client.contactsharing.ContactSharingHandler().acceptContact(cat);

        // The export screen is opened straight from its URL, with the target account as the
        // selectedAccount extra.
        Intent export = new Intent(Intent.ACTION_VIEW, Uri.parse("nx://contactExport"))
                .putExtra("selectedAccount", new Account("Pixel", "phone"));
        UrlFragmentActivity screen = start(export, UrlFragmentActivity.class);
        View view = content(screen);
        ListView contactsToExport = view.findViewById(android.R.id.list);
        waitFor("the contacts to export", () -> contactsToExport.getAdapter().getCount() == 2);
        // Exporting with no contact chosen must write no contact operations.
        view.findViewById(R.id.contact_export_button).performClick();
        assertTrue(operations().isEmpty());

        // Choosing the row at position 0 and exporting writes operations and finishes the screen;
        // only Bob's given name is written.
        contactsToExport.performItemClick(null, 0, 0);
        view.findViewById(R.id.contact_export_button).performClick();
        waitFor("the export", () -> !operations().isEmpty());
        assertTrue(screen.isFinishing());
        ContentProviderResult[] rawContact = {new ContentProviderResult(Uri.parse("content://contacts/1"))};
        List<String> names = operations().stream().map(op -> op.resolveValueBackReferences(rawContact, 1))
                .filter(values -> ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.get(ContactsContract.Data.MIMETYPE)))
                .map(values -> values.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)).collect(Collectors.toList());
        assertEquals(List.of("Bob"), names);
    }

    /**
     * Robolectric's shadow resolver records the batch operations applied under the contacts
     * authority.
     */
    private static List<ContentProviderOperation> operations() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
    }

    /** The user shares their contact with ann. */
    private void share(String user, String name) throws Exception {
        // The share's oid joins the sender's and ann's idents with ">", and every share starts as
        // pending.
        server.putRecord("evt-spring", "contact_shares", new JSONObject().put("oid", user + ">" + ann).put("from_oid", user)
                .put("from_name", name).put("to_oid", ann).put("status", "pending"));
    }

    private static View row(List<View> rows, String text) {
        // Returns the first row whose views show the text; get() throws NoSuchElementException
        // when no row does.
        return rows.stream().filter(row -> findText(List.of(row), text) != null).findFirst().get();
    }
}

/*
 * Exercises the detail screens of the Spring Summit guide under Robolectric. setUp starts a
 * LocalServer, takes the launcher's intent for the event, gets the counter Launcher.count returns
 * for com.pelnenix.downsync.finished, and builds the guide. open passes an nx URL to the guide's
 * navigateToLaunchItem, checks that the manifest routes the resulting intent to DetailActivity,
 * and builds that activity. fragment and list wait until the container holds a fragment and its
 * recycler is visible. Tests then assert on row text, on intents started by clicks and on the
 * requests the server records. Tests that change the server wait for the first down-sync, make the
 * change, then wait for the next sync before opening a screen.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.findText;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.fragment.OrganizationDetailFragment;
import com.pelnenix.bearing.client.eventguide.detail.fragment.PageDetailFragment;
import com.pelnenix.bearing.client.eventguide.detail.fragment.PersonDetailFragment;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.LiveQAActivity;
import com.pelnenix.bearing.client.eventguide.grouprestriction.RestrictedContentFragment;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.LocationDetailMainSection;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.NXLink;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The detail screens as a user reaches them from the guide of the Spring Summit, downloaded from the LocalServer:
 * an nx://detail URL opened through the guide's navigation starts DetailActivity, which shows the record's fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Detail URL naming the activities table and the record sess-keynote, the session most tests
     * open.
     */
    private static final String KEYNOTE = "nx://detail?tableName=activities&oid=sess-keynote";

    private LocalServer server;
    private EventGuideController guide;
    /**
     * Read by tests as the number of finished down-syncs, and passed to Launcher.nextSync to wait
     * for the next one.
     */
    private AtomicInteger downSyncs;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        Intent opened = Launcher.openEvent("Spring Summit");
        // Taken before the guide is built, so that a sync finishing during the guide's setup is
        // still counted.
        downSyncs = Launcher.count("com.pelnenix.downsync.finished");
        guide = Robolectric.buildActivity(EventGuideController.class, opened).setup().get();
    }



    @After
    public void tearDown() throws Exception {
        server.stop();
        // Only evt-spring is opened in this class, so it is the only event removed.
        Launcher.removeEvents("evt-spring");
    }

    private JSONObject logIn() throws Exception {
        // Token info for the user ann on evt-spring, saved on the User singleton as a secure
        // login; the JSON is returned so a caller can read fields such as ident.
        JSONObject info = new JSONObject(server.issueTokenInfo("evt-spring", "ann", 3600));
        User.getInstance().saveAccessTokenFromSecureLogin(info.toString(), "evt-spring");
        return info;
    }

    /** Opens the URL from the guide as its items are opened; returns the detail screen it starts. */
    private DetailActivity open(String url) throws Exception {
        // Goes through the same navigation the guide's items use, with a null second argument; the
        // intent the guide started is then handed to start.
        guide.navigateToLaunchItem(url, null);
        return start(nextStarted(guide));
    }

    /** Starts the activity the manifest's filters name for the intent, which must be the detail screen. */
    private static DetailActivity start(Intent intent) {
        // Asserts that the manifest routes the intent to DetailActivity, so a URL that reaches
        // another screen fails here rather than inside the test.
        assertEquals(DetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static Fragment fragment(FragmentActivity activity) throws InterruptedException {
        // The detail fragment is added to the container after setup, so this polls for it and then
        // reads it again once it is present.
        waitFor("the detail fragment", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView list(DetailActivity detail) throws InterruptedException {
        Fragment fragment = fragment(detail);
        RecyclerView list = fragment.getView().findViewById(R.id.view_detail_main_recyclerview);
        // The recycler stays hidden until its sections are loaded; callers keep the same
        // RecyclerView and read its rows again later.
        waitFor("the detail's sections", () -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The row that shows the text. */
    private static View row(List<View> rows, String text) {
        // The first row containing the text; get() throws NoSuchElementException when no row has
        // it, which fails the test.
        return rows.stream().filter(row -> findText(List.of(row), text) != null).findFirst().get();
    }

    @Test
    public void sessionDetailShowsItsTimePlaceSpeakersDocumentsAndTags() throws Exception {
        DetailActivity detail = open(KEYNOTE);
        List<View> rows = rows(list(detail), 8);
        // The activity's title is the session's name.
        assertEquals("Opening Keynote", detail.getTitle().toString());
        assertNotNull(findText(rows, "Opening Keynote"));
        // Only checks that the first row's time text is not empty, so the test does not depend on
        // the day it runs.
        assertFalse(((TextView) rows.get(0).findViewById(R.id.view_session_detail_time)).getText().toString().isEmpty());
        assertNotNull(findText(rows, "Main Hall"));
        assertNotNull(findText(rows, "Ada Lovelace"));
        assertNotNull(findText(rows, "Keynote speaker"));
        assertNotNull(findText(rows, "Keynote slides"));
        assertNotNull(findText(rows, "AI"));

        // a speaker opens the person's detail
        row(rows, "Ada Lovelace").performClick();
        Intent person = nextStarted(detail);
        // A speaker's click starts a detail intent whose tableName extra is people.
        assertEquals("people", person.getStringExtra("tableName"));

        // the slides are downloaded from the server and handed to a PDF viewer
        row(rows, "Keynote slides").performClick();
        assertEquals("application/pdf", nextStarted(detail).getType());
    }

    @Test
    public void aSurveyPublishedForAnEndedSessionShowsItsBannerUntilDismissed() throws Exception {
        // the organiser publishes a survey on the keynote (ended yesterday); the guide's next sync brings it
        waitFor("the first down-sync", () -> downSyncs.get() > 0);
        // Dates are relative to today: published yesterday and ending tomorrow, so the survey is
        // open whenever the test runs. related_entities is stored as a JSON string whose rule
        // names the Activity collection.
        server.enableFeature("evt-spring", "survey");
        server.putRecord("evt-spring", "surveys", new JSONObject().put("oid", "srv-keynote").put("name", "Keynote feedback")
                .put("survey_type", "STANDARD").put("published_at", LocalDate.now().minusDays(1) + " 00:00:00")
                .put("end_at", LocalDate.now().plusDays(1) + " 00:00:00").put("related_entities", new JSONObject()
                        .put("rules", new JSONArray().put(new JSONObject().put("collection", "Activity"))).toString()));
        // Waits for a further down-sync beyond those already counted, so the guide holds the new
        // survey before the screen opens.
        Launcher.nextSync(downSyncs);
        String callToAction = guide.getString(R.string.session_detail_surveys_call_to_action);

        DetailActivity detail = open(KEYNOTE);
        List<View> rows = rows(list(detail), 1);
        assertNotNull(findText(rows, "Keynote feedback"));
        // The dismiss button sits inside the banner row that shows the call to action.
        row(rows, callToAction).findViewById(R.id.view_detail_alert_banner_dismiss).performClick();
        // The banner is gone from the same screen once its rows are read again.
        assertNull(findText(rows(list(detail), 1), callToAction));

        // Opening the keynote again from the guide still shows no banner, so the dismissal
        // outlasts the screen.
        assertNull(findText(rows(list(open(KEYNOTE)), 1), callToAction));
    }

    @Test
    public void aSessionIsSharedWithAnotherAppAsItsOnlineGuidePage() throws Exception {
        waitFor("the first down-sync", () -> downSyncs.get() > 0);
        // Sharing appears only once the server's feature for the event is on and a sync has
        // brought it.
        server.enableFeature("evt-spring", "external_sharing");
        Launcher.nextSync(downSyncs);
        DetailActivity detail = open(KEYNOTE);
        list(detail);

        // clickMenuItem returns true only if the share item exists and its click is handled.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_share));
        waitFor("the share options", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);

        Intent chooser = nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT; its text starts with the server's
        // web URL for the session.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(server.baseUrl() + "/events/evt-spring/activities/sess-keynote"));
    }

    @Test
    public void bookmarkAndReminderStickAndTheBookmarkReachesTheServer() throws Exception {
        // A login is needed so that the bookmark is sent to the server.
        logIn();
        DetailActivity detail = open(KEYNOTE);
        RecyclerView list = list(detail);
        rows(list, 1).get(0).findViewById(R.id.view_detail_buttonbar_bookmark).performClick();
        // First the bookmark is stored locally, then a POST to a path ending in /bookmarks that
        // names sess-keynote must be recorded by the server.
        waitFor("the bookmark", () -> Bookmark.isBookmark("activities", "sess-keynote"));
        waitFor("the bookmark on the server", () -> server.requests().stream()
                .anyMatch(r -> "POST".equals(r.method) && r.path.endsWith("/bookmarks") && r.body.contains("sess-keynote")));
        // Rows are read again, because the button's selected state is shown on a rebound row.
        assertTrue(rows(list, 1).get(0).findViewById(R.id.view_detail_buttonbar_bookmark).isSelected());

        rows(list, 1).get(0).findViewById(R.id.view_detail_buttonbar_reminder).performClick();
        waitFor("the reminder dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the dialog's entry at position 2; any entry creates a reminder, which the store
        // must then hold for the session.
        dialog.getListView().performItemClick(null, 2, 2);
        Session keynote = SyncObject.findFirstByOid(Session.class, "sess-keynote");
        assertTrue(Reminder.reminderExistsFor(keynote));
        // rows declares InterruptedException, which the condition cannot throw, so it is rethrown
        // as an unchecked exception.
        waitFor("the reminder shown", () -> {
            try {
                return rows(list, 1).get(0).findViewById(R.id.view_detail_buttonbar_reminder).isSelected();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void noteWrittenOnASessionIsSavedAndSent() throws Exception {
        logIn();
        DetailActivity detail = open(KEYNOTE);
        // The note button starts a second DetailActivity for the editor, which start checks and
        // builds.
        rows(list(detail), 1).get(0).findViewById(R.id.view_detail_buttonbar_note).performClick();
        DetailActivity editor = start(nextStarted(detail));
        View view = fragment(editor).getView();
        // Waits until the save button is enabled, which happens once the note has loaded, before
        // typing into the note.
        waitFor("the note loaded", () -> view.findViewById(R.id.edit_notes_save).isEnabled());
        ((EditText) view.findViewById(R.id.edit_notes_text)).setText("Ask about engines");
        view.findViewById(R.id.edit_notes_save).performClick();

        // The note is looked up by the entity it belongs to, table activities and oid
        // sess-keynote, and must hold the typed message.
        CompassItem note = CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid("activities", "sess-keynote");
        assertEquals("Ask about engines", note.getMessage());
        waitFor("the note on the server", () -> server.requests().stream()
                .anyMatch(r -> "POST".equals(r.method) && r.path.endsWith("/notes") && r.body.contains("Ask about engines")));
        // After saving, the editor finishes.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void liveQuestionIsPostedAndListedForTheModeratorAndAnEmptyOneIsRefused() throws Exception {
        // The logged-in user's ident is made a moderator of the keynote, so the screen offers
        // moderator access as well as asking.
        server.addModerator("evt-spring", "sess-keynote", logIn().getString("ident"));
        DetailActivity detail = open(KEYNOTE);
        RecyclerView list = list(detail);
        // The live Q&A rows appear after the list does, so this waits until the moderator access
        // row is present.
        waitFor("the live Q&A rows", () -> {
            try {
                return findText(rows(list, 1), detail.getString(R.string.session_detail_live_q_a_moderator_access)) != null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        List<View> rows = rows(list, 1);
        row(rows, detail.getString(R.string.session_detail_live_q_a_submit_question)).performClick();
        Intent ask = nextStarted(detail);
        LiveQAActivity asking = Robolectric.buildActivity(LiveQAActivity.class, ask).setup().get();
        View form = fragment(asking).getView();
        EditText question = form.findViewById(R.id.live_qa_question_text);
        // Submitting an empty question sets an error on the field.
        form.findViewById(R.id.live_qa_question_submit).performClick();
        assertNotNull(question.getError());

        question.setText("Which engine comes next?");
        form.findViewById(R.id.live_qa_question_submit).performClick();
        // A valid question finishes the form with RESULT_OK once it is posted.
        waitFor("the question posted", asking::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(asking).getResultCode());

        row(rows(list, 1), detail.getString(R.string.session_detail_live_q_a_moderator_access)).performClick();
        LiveQAActivity moderation = Robolectric.buildActivity(LiveQAActivity.class, nextStarted(detail)).setup().get();
        View questions = fragment(moderation).getView();
        waitFor("the question listed", () -> findText(List.of(questions), "Which engine comes next?") != null);
        // A posted question is listed for the moderator with the status new, and approving it
        // changes the status to approved.
        assertNotNull(findText(List.of(questions), "new"));
        questions.findViewById(R.id.live_qa_question_approve).performClick();
        waitFor("the question approved", () -> findText(List.of(questions), "approved") != null);
    }

    @Test
    public void linkInASessionDescriptionOpensItsPage() throws Exception {
        DetailActivity detail = open(KEYNOTE);
        List<View> rows = rows(list(detail), 3);
        TextView description = null;
        // Keeps the text view of the last row that has the expandable description; if no row has
        // one, description stays null.
        for (View row : rows) {
            View text = row.findViewById(R.id.session_detail_description_expandable);
            description = text != null ? ((com.pelnenix.view.ExpandableTextView) text).getTextView() : description;
        }
        Spanned text = (Spanned) description.getText();
        // Links in the description are NXLink spans over the text; the first one points to the
        // venue page.
        NXLink[] links = text.getSpans(0, text.length(), NXLink.class);
        assertEquals("nx://detail?tableName=pages&oid=page-venue", links[0].getUrl());
        // Calls the span's onClick as a tap would, which starts a detail intent for the page.
        links[0].onClick(description);

        DetailActivity page = start(nextStarted(detail));
        assertTrue(fragment(page) instanceof PageDetailFragment);
        List<View> pageRows = rows(list(page), 1);
        assertNotNull(findText(pageRows, "Venue Guide"));
        assertNotNull(findText(pageRows, "Doors open at eight."));
    }

    @Test
    public void locationShowsItsDescriptionContactInfoAndSocialNetworks() throws Exception {
        DetailActivity detail = open("nx://detail?tableName=locations&oid=loc-hall");
        // A location's rows show its description, its phone number and its social network entries.
        List<View> rows = rows(list(detail), 5);
        assertEquals("Main Hall", detail.getTitle().toString());
        assertNotNull(findText(rows, "The ground floor's hall."));
        assertNotNull(findText(rows, "+1 555 0100"));
        assertNotNull(findText(rows, "Twitter"));
    }

    @Test
    public void aLocationWithoutCoordinatesKeepsItsScreenWhenTheAppGoesToTheBackground() throws Exception {
        // loc-booth is a location without coordinates.
        DetailActivity detail = open("nx://detail?tableName=locations&oid=loc-booth");
        assertNotNull(findText(rows(list(detail), 1), "Booth A"));
        // the system parcels the screen's saved state when the app goes to the background
        Bundle state = new Bundle();
        fragment(detail).onSaveInstanceState(state);
        // Writes the saved state to a Parcel and reads it back, as the system does;
        // setDataPosition(0) rewinds before reading.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the class loader, getParcelable could not find LocationDetailMainSection's
        // creator in the restored bundle.
        restored.setClassLoader(LocationDetailMainSection.class.getClassLoader());
        LocationDetailMainSection main = restored.getParcelable("location_main_data");
        assertEquals("Booth A", main.getName());
        // The missing latitude comes back from the round trip as null.
        assertNull(main.getLatitude());
    }

    @Test
    public void personAndOrganizationShowTheirOwnFields() throws Exception {
        // The people table gets PersonDetailFragment and the organizations table gets
        // OrganizationDetailFragment, each with its own rows.
        DetailActivity person = open("nx://detail?tableName=people&oid=per-ada");
        assertTrue(fragment(person) instanceof PersonDetailFragment);
        List<View> rows = rows(list(person), 3);
        assertNotNull(findText(rows, "Chief Engineer"));
        assertNotNull(findText(rows, "Ada builds engines."));

        DetailActivity organization = open("nx://detail?tableName=organizations&oid=org-acme");
        assertTrue(fragment(organization) instanceof OrganizationDetailFragment);
        rows = rows(list(organization), 3);
        assertEquals("Acme", organization.getTitle().toString());
        assertNotNull(findText(rows, "Engines since 1843."));
        assertNotNull(findText(rows, "https://acme.example"));
        assertNotNull(findText(rows, "Main Hall"));
    }

    @Test
    public void restrictedPageShowsTheRestrictionInstead() throws Exception {
        DetailActivity detail = open("nx://detail?tableName=pages&oid=page-vip");
        // A restricted page shows RestrictedContentFragment, and the page's body text does not
        // appear anywhere in its view.
        assertTrue(fragment(detail) instanceof RestrictedContentFragment);
        assertNull(findText(List.of(fragment(detail).getView()), "Members only."));
    }
}

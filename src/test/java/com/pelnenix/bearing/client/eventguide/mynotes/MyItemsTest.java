/*
 * Tests the user's notes and travel data as reached from the event guide, against a local backend
 * that setUp starts and tearDown stops. setUp also registers a counter for the down-sync finished
 * action, builds the guide, saves an access token for evt-spring, and keeps the token's ident as
 * the user id. writeNote drives the note editor, and serverGot scans the requests the server
 * recorded. Together they let the note tests check create, update and delete both on the device
 * and in what reached the server. The other tests seed data locally or on the server and check the
 * export mail and the order of the travel data list.
 */
package com.pelnenix.bearing.client.eventguide.mynotes;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.findText;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.rows;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.fragmentView;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.open;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.row;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;
import com.pelnenix.bearing.client.eventguide.traveldata.view.TravelDataActivity;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.User;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The user's own items as they are reached from the guide of the Spring Summit, downloaded from the LocalServer, by a
 * logged-in user: the notes (nx://notes) and the travel data (nx://travelData).
 */
@RunWith(RobolectricTestRunner.class)
public class MyItemsTest {

    private LocalServer server;
    private EventGuideController guide;
    /**
     * Counts the down-sync finished action. It is registered before the guide is built, so a sync
     * the guide starts during setup can already be counted.
     */
    private AtomicInteger downSyncs;
    /**
     * The ident from the issued token info; the travel data attachment is tied to this user.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        Intent opened = Launcher.openEvent("Spring Summit");
        downSyncs = Launcher.count("com.pelnenix.downsync.finished");
        guide = Robolectric.buildActivity(EventGuideController.class, opened).setup().get();
        // The token info is parsed once so ident can be read; the same JSON goes back as a string
        // to be saved.
        JSONObject info = new JSONObject(server.issueTokenInfo("evt-spring", "ann", 3600));
        User.getInstance().saveAccessTokenFromSecureLogin(info.toString(), "evt-spring");
        user = info.getString("ident");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Launcher.removeEvents("evt-spring");
    }

    /** Saves the text in the note editor the intent opens. */
    private static DetailActivity writeNote(Intent editing, String text) throws InterruptedException {
        DetailActivity editor = start(editing, DetailActivity.class);
        View view = fragmentView(editor);
        // Typing waits until save is enabled, which the test treats as the note having loaded into
        // the editor.
        waitFor("the note loaded", () -> view.findViewById(R.id.edit_notes_save).isEnabled());
        ((EditText) view.findViewById(R.id.edit_notes_text)).setText(text);
        view.findViewById(R.id.edit_notes_save).performClick();
        // Returned so callers can inspect the editor after the save, either for an error on the
        // text field or for whether it is finishing.
        return editor;
    }

    private boolean serverGot(String method, String text) {
        // Matches any recorded request with the method, a path containing /notes and the text in
        // its body. Earlier requests count too, so the texts used across one test are kept
        // distinct.
        return server.requests().stream().anyMatch(r -> method.equals(r.method) && r.path.contains("/notes") && r.body.contains(text));
    }

    @Test
    public void noteIsWrittenEditedAndDeletedOnTheDeviceAndTheServerAndAnEmptyOneIsRefused() throws Exception {
        Intent keynote = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("nx://notesEdit?tableName=activities&oid=sess-keynote"));
        // Two spaces count as empty: the editor must flag the field, and no note may be stored for
        // the keynote.
        DetailActivity empty = writeNote(keynote, "  ");
        assertNotNull(((EditText) fragmentView(empty).findViewById(R.id.edit_notes_text)).getError());
        assertNull(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid("activities", "sess-keynote"));

        // A valid save closes the editor; the POST to the server happens after that, so it is
        // waited for.
        assertTrue(writeNote(keynote, "Ask about engines").isFinishing());
        waitFor("the note on the server", () -> serverGot("POST", "Ask about engines"));

        // the notes list shows it; its detail's Edit opens the editor on the keynote again
        MyNotesActivity notes = open(guide, "nx://notes", MyNotesActivity.class);
        RecyclerView list = fragmentView(notes).findViewById(R.id.my_notes_list);
        List<View> rows = rows(list, 1);
        assertNotNull(findText(rows, "Opening Keynote"));
        // The keynote's note is the only one, so the first row is its row.
        rows.get(0).performClick();
        DetailActivity detail = start(nextStarted(notes), DetailActivity.class);
        View noteView = fragmentView(detail);
        waitFor("the note shown", () -> findText(List.of(noteView), "Ask about engines") != null);
        noteView.findViewById(R.id.my_note_detail_edit).performClick();
        // The Edit button's intent reopens the editor; the changed text must reach the server as a
        // PUT, an update rather than a new note.
        writeNote(nextStarted(detail), "Ask about analytical engines");
        waitFor("the note updated on the server", () -> serverGot("PUT", "Ask about analytical engines"));
        // The first note record on the server must now carry the edited message.
        assertEquals("Ask about analytical engines", server.records("evt-spring", "notes").get(0).getString("message"));

        // deleted from the list, once confirmed
        notes = open(guide, "nx://notes", MyNotesActivity.class);
        list = fragmentView(notes).findViewById(R.id.my_notes_list);
        rows(list, 1).get(0).findViewById(R.id.my_notes_item_delete).performClick();
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Copied into an effectively final local, because list was reassigned and so the lambda
        // cannot capture it.
        RecyclerView shown = list;
        waitFor("the note's row removed", () -> shown.getAdapter().getItemCount() == 0);
        assertNull(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid("activities", "sess-keynote"));
        waitFor("the note deleted on the server", () -> server.records("evt-spring", "notes").isEmpty());
        // With no notes left, the list's empty view is visible.
        assertEquals(View.VISIBLE, fragmentView(notes).findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void noteTheServerNoLongerHasIsRemovedFromTheDeviceWhenEdited() throws Exception {
        Intent keynote = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("nx://notesEdit?tableName=activities&oid=sess-keynote"));
        writeNote(keynote, "Ask about engines");
        waitFor("the note on the server", () -> serverGot("POST", "Ask about engines"));
        // deleted on another device
        server.removeRecord("evt-spring", "notes", server.records("evt-spring", "notes").get(0).getString("oid"));

        // Editing the same keynote note again; the device copy is expected to be deleted once the
        // server no longer has the record.
        writeNote(keynote, "Ask about looms");
        waitFor("the note removed from the device",
                () -> CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid("activities", "sess-keynote") == null);
    }

    @Test
    public void notesExportBuildsTheMailWithEachNote() throws Exception {
        // Both notes are saved straight to the local store without going through the editor or the
        // server, one for a session and one for a location.
        CompassItem keynote = CompassItem.NoteFactory.getNoteWithTableNameAndEntityOid("activities", "sess-keynote");
        keynote.put(CompassItem.COL_MESSAGE, "Ask about engines");
        keynote.save();
        CompassItem hall = CompassItem.NoteFactory.getNoteWithTableNameAndEntityOid("locations", "loc-hall");
        // A two-line message, so the mail body must keep the line break.
        hall.put(CompassItem.COL_MESSAGE, "Seats at the back\nnear the door");
        hall.save();

        MyNotesActivity notes = open(guide, "nx://notes", MyNotesActivity.class);
        // Asks for two rows so both notes are listed before the export menu item is clicked.
        rows(fragmentView(notes).findViewById(R.id.my_notes_list), 2);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(notes).clickMenuItem(R.id.action_export_notes));

        Intent chooser = nextStarted(notes);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent the chooser offers travels in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("My notes from Spring Summit", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is also the failure message, so a failing check shows it. It must contain the
        // event's address on the test server.
        assertTrue(body, body.contains(server.baseUrl() + "/events/evt-spring"));
        assertTrue(body, body.contains("Opening Keynote") && body.contains("Ask about engines"));
        assertTrue(body, body.contains("Main Hall") && body.contains("Seats at the back\nnear the door"));
    }

    @Test
    public void travelDataListsTheUsersFlightsAndHotels() throws Exception {
        // The London flight comes first in the data, but the Paris flight departs earlier. The
        // list therefore has to reorder the flights by time, not keep their input order.
        JSONObject travel = new JSONObject()
                .put("flight_itineraries", new JSONArray()
                        .put(new JSONObject().put("airline_name", "Babbage Air").put("number", "BA 1843")
                                .put("departing_location", "London").put("departing_datetime", "2030-05-02T09:30:00+01:00"))
                        .put(new JSONObject().put("airline_name", "Difference Lines").put("number", "DL 7")
                                .put("departing_location", "Paris").put("departing_datetime", "2030-05-01T08:00:00+02:00")))
                .put("lodging_reservations", new JSONArray()
                        .put(new JSONObject().put("lodging_name", "Engine House Hotel").put("confirmation", "EH-42")
                                .put("check_in", "2030-05-01T15:00:00+01:00")));
        // An attachment of kind traveldata; v1 owned by the logged-in user, with the travel JSON
        // as its content string.
        server.putRecord("evt-spring", "attachments", new JSONObject().put("oid", "att-travel").put("kind", "traveldata; v1")
                .put("user_oid", user).put("content", travel.toString()));
        // After the feature is enabled, the test waits for a first down-sync and then one more
        // through nextSync. A sync already under way before the seed is therefore not the one
        // relied on.
        server.enableFeature("evt-spring", "travel_data");
        waitFor("the first down-sync", () -> downSyncs.get() > 0);
        Launcher.nextSync(downSyncs);

        TravelDataActivity screen = open(guide, "nx://travelData", TravelDataActivity.class);
        // rows is asked for nine rows before any order is checked.
        List<View> rows = rows(screen.findViewById(R.id.travel_data_list), 9);
        // the flights in time order, then the hotel
        int paris = rows.indexOf(row(rows, "Paris"));
        int london = rows.indexOf(row(rows, "London"));
        int hotel = rows.indexOf(row(rows, "Engine House Hotel"));
        assertTrue(paris < london && london < hotel);
        assertNotNull(findText(rows, "BA 1843"));
        assertNotNull(findText(rows, "EH-42"));
        // The hotel's confirmation label must be shown as well as its number.
        assertNotNull(findText(rows, screen.getString(R.string.travel_data_hotel_booking_confirmation_number)));
    }
}

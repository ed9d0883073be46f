/*
 * Drives the app's direct messaging from end to end under Robolectric against a local backend.
 * setUp builds the messaging service and binds it, starts the server with messaging on, and issues
 * tokens for three users. It then stores those users as attendees, opens the guide and logs Ann
 * in. Tests reach a conversation through an attendee's detail or through the inbox, type and send
 * through the views, then poll the screen's list and the server's stored conversation with
 * waitFor. The helpers use the server and guide fields, so setUp must finish before any of them
 * runs.
 */
package com.pelnenix.bearing.client.eventguide;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.fragmentView;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.open;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.start;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.model.Attendee;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Direct messages in the Spring Summit (messaging on), downloaded from the LocalServer, whose message server the app's
 * PubNub client reaches as its {@code <chat>} host: the conversation opened from an attendee's detail, the inbox
 * ({@code nx://inbox}) and the messaging service bound as the device binds it. Ann, Bob and Cat are attendees whose
 * messaging ids are their users'.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Started in each setUp and stopped in tearDown; one test also stops and restarts it in the
     * middle to simulate an outage.
     */
    private LocalServer server;
    /**
     * Kept so tearDown destroys the same service instance whose binder was handed to the Launcher.
     */
    private ServiceController<MessagingService> messaging;
    private EventGuideController guide;
    /**
     * Ann's full token info; its string form is what Launcher.logIn receives, and its ident field
     * gives ann.
     */
    private JSONObject annToken;
    /**
     * Kept so a test can log Bob in on the same device after Ann.
     */
    private JSONObject bobToken;
    /**
     * Server-issued idents, which also serve as each attendee's messaging_id, so the server's
     * conversations are keyed by these values.
     */
    private String ann;
    private String bob;
    private String cat;

    @Before
    public void setUp() throws Exception {
        // Device setup comes before any service or activity is built.
        Launcher.setUpDevice();
        messaging = Robolectric.buildService(MessagingService.class).create();
        // The binder from onBind is registered with the Launcher before the guide opens, so a bind
        // request for MessagingService gets this instance.
        Launcher.bind(MessagingService.class, messaging.get().onBind(null));
        server = LocalBackend.start();
        // Enabled before the attendees exist and before the guide opens, so the event the guide
        // downloads already has messaging on.
        server.enableFeature("evt-spring", "messaging");
        // Each token info string is parsed as JSON; its ident field is the user's id on the
        // server.
        annToken = new JSONObject(server.issueTokenInfo("evt-spring", "ann", 3600));
        bobToken = new JSONObject(server.issueTokenInfo("evt-spring", "bob", 3600));
        ann = annToken.getString("ident");
        bob = bobToken.getString("ident");
        cat = new JSONObject(server.issueTokenInfo("evt-spring", "cat", 3600)).getString("ident");
        // Each attendee's messaging_id is the user's ident, which is how a conversation opened
        // from their detail reaches that user.
        attendee("att-ann", ann, "Ann", "Lee");
        attendee("att-bob", bob, "Bob", "Stone");
        attendee("att-cat", cat, "Cat", "Young");
        // setup() takes the guide through create, start and resume, which opens the event and
        // brings in its attendees.
        guide = Robolectric.buildActivity(EventGuideController.class, Launcher.openEvent("Spring Summit")).setup().get();
        // Cat's row in the local database is the sign waited on before the login and any test
        // step.
        waitFor("the attendees", () -> Attendee.findFirstByField(Attendee.class, "messaging_id", cat) != null);
        // Login comes after the attendees are local; the conversation and inbox screens then act
        // as Ann.
        Launcher.logIn(annToken.toString(), "evt-spring");
    }

    @After
    public void tearDown() throws Exception {
        // Order: the service, then the server, then whoever is logged in, then the event's local
        // data, so the next test starts without any of them.
        messaging.destroy();
        server.stop();
        new AuthenticationHelper().logOutOfEvent(null);
        Launcher.removeEvents("evt-spring");
    }

    /**
     * Stores a visible, public attendee straight on the server, with messaging_id set to the
     * ident; first and last name give the label the inbox shows, e.g. Bob and Stone give "Bob
     * Stone".
     */
    private void attendee(String oid, String ident, String first, String last) throws Exception {
        server.putRecord("evt-spring", "attendees", new JSONObject().put("oid", oid).put("ident", ident).put("messaging_id", ident)
                .put("visible", true).put("is_public", true).put("profile", new JSONObject().put("first_name", first).put("last_name", last)));
    }

    /** The conversation with the attendee, from the message button of their detail, once its history is here. */
    private View conversationWith(String attendeeOid) throws Exception {
        // Opens the attendee's detail the way the guide would for this nx URL.
        DetailActivity detail = open(guide, "nx://detail?tableName=attendees&oid=" + attendeeOid, DetailActivity.class);
        RecyclerView sections = fragmentView(detail).findViewById(R.id.view_detail_main_recyclerview);
        // The message button sits in the detail's first section row.
        rows(sections, 1).get(0).findViewById(R.id.view_attendee_detail_buttonbar_message).performClick();
        // The intent the click started is launched as a UrlFragmentActivity, whose fragment holds
        // the conversation.
        View view = fragmentView(start(nextStarted(detail), UrlFragmentActivity.class));
        // Sending starts only once the send button is enabled, which the test takes as the history
        // having arrived.
        waitFor("the conversation's history", () -> view.findViewById(R.id.send_message_button).isEnabled());
        return view;
    }

    private static void send(View conversation, String text) {
        ((EditText) conversation.findViewById(R.id.send_message_text)).setText(text);
        // Text is set before the click so the button sends it; whitespace-only text goes through
        // this same path.
        conversation.findViewById(R.id.send_message_button).performClick();
    }

    /** The texts of the list's rows (a conversation's or the inbox's), once it has the count. */
    private static List<String> texts(View screen, int count) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recycler_list);
        // Polls the adapter's item count rather than laid-out rows, so messages that arrive later
        // are waited for; count 2 waits until both messages are in.
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count);
        // Each row's message_content text, in adapter order; in the inbox that is the latest
        // message of each conversation.
        return rows(list, count).stream().map(row -> ((TextView) row.findViewById(R.id.message_content)).getText().toString())
                .collect(Collectors.toList());
    }

    /** The inbox's rows, once it shows the count of them. */
    private static List<View> inboxRows(View inbox, int count) throws InterruptedException {
        // Called only for its wait; the texts it returns are dropped.
        texts(inbox, count);
        return rows(inbox.findViewById(R.id.recycler_list), count);
    }

    /** The texts of the conversation of just these users on the server, in order. */
    private List<String> onServer(String... users) {
        try {
            // The JSON exception is rethrown unchecked so this helper can be called inside waitFor
            // lambdas.
            return server.messageTexts("evt-spring", users);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String author(View row) {
        return ((TextView) row.findViewById(R.id.messaging_author)).getText().toString();
    }

    private static boolean unread(View row) {
        // Only VISIBLE counts as unread; INVISIBLE and GONE both read as read.
        return row.findViewById(R.id.my_messages_unread).getVisibility() == View.VISIBLE;
    }

    @Test
    public void messageToAnAttendeeReachesTheirConversationAndBothInboxes() throws Exception {
        View conversation = conversationWith("att-bob");
        send(conversation, "Hi Bob");
        // The sent message shows in the conversation before the server's copy is checked.
        assertEquals(List.of("Hi Bob"), texts(conversation, 1));
        send(conversation, "Lunch at noon?");
        assertEquals(List.of("Hi Bob", "Lunch at noon?"), texts(conversation, 2));
        // Both messages must be stored on the server before the inboxes and Bob's login are
        // checked.
        waitFor("both on the server", () -> onServer(ann, bob).size() == 2);

        // Ann's inbox: the conversation with its latest message, read
        View row = inboxRows(fragmentView(open(guide, "nx://inbox", UrlFragmentActivity.class)), 1).get(0);
        // Ann's one conversation is labelled with the other person's name.
        assertEquals("Bob Stone", author(row));
        // Ann wrote the messages, so her own conversation is not marked unread.
        assertFalse(unread(row));

        // Bob on the same device: the conversation is unread until he opens it
        new AuthenticationHelper().logOutOfEvent(null);
        // Bob logs in after Ann's logout, on the same device and with the same bound service.
        Launcher.logIn(bobToken.toString(), "evt-spring");
        // A fresh inbox activity built from the nx URL, so it loads as Bob rather than reusing
        // Ann's screen.
        ActivityController<UrlFragmentActivity> inbox = Robolectric.buildActivity(UrlFragmentActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("nx://inbox"))).setup();
        row = inboxRows(fragmentView(inbox.get()), 1).get(0);
        assertEquals("Ann Lee", author(row));
        // The inbox row shows only the conversation's latest message.
        assertEquals(List.of("Lunch at noon?"), texts(fragmentView(inbox.get()), 1));
        assertEquals(1, inboxRows(fragmentView(inbox.get()), 1).stream().filter(MessagingTest::unread).count());
        // Opening the row starts the conversation activity, which is launched next.
        row.performClick();
        View bobsConversation = fragmentView(start(nextStarted(inbox.get()), UrlFragmentActivity.class));
        assertEquals(List.of("Hi Bob", "Lunch at noon?"), texts(bobsConversation, 2));

        // The inbox is paused and resumed so it shows again after the conversation was read; the
        // wait then expects the marker gone.
        inbox.pause().resume();
        waitFor("the conversation read", () -> {
            try {
                // The helper's InterruptedException can't leave a lambda as a checked exception,
                // so it is rethrown unchecked.
                return !unread(inboxRows(fragmentView(inbox.get()), 1).get(0));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aConversationAnotherAttendeeStartsSubscribesTheAppAndShowsInTheInboxFirst() throws Exception {
        // Bob starts the conversation only on the server; the app first sees it when the inbox
        // loads.
        server.sendMessage("evt-spring", bob, List.of(ann), "Hi Ann");
        ActivityController<UrlFragmentActivity> inbox = Robolectric.buildActivity(UrlFragmentActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("nx://inbox"))).setup();
        assertEquals(List.of("Hi Ann"), texts(fragmentView(inbox.get()), 1));

        // sendMessage returns the new conversation's channel, which the recorded subscribe paths
        // are matched against.
        String channel = server.sendMessage("evt-spring", cat, List.of(ann), "Welcome, Ann!");
        // The app's subscription shows up as a recorded request whose path starts with
        // /v2/subscribe/ and contains the channel.
        waitFor("the app subscribed to the new conversation", () -> server.requests().stream()
                .anyMatch(r -> r.path.startsWith("/v2/subscribe/") && r.path.contains(channel)));
        inbox.pause().resume();
        // Newest conversation first: Cat's message, sent last, is on top.
        assertEquals(List.of("Welcome, Ann!", "Hi Ann"), texts(fragmentView(inbox.get()), 2));
        List<View> rows = inboxRows(fragmentView(inbox.get()), 2);
        assertEquals(List.of("Cat Young", "Bob Stone"), rows.stream().map(MessagingTest::author).collect(Collectors.toList()));
        // Cat's conversation is new and has not been opened, so it is unread.
        assertTrue(unread(rows.get(0)));
    }

    @Test
    public void aMessageSentWhileTheServerIsDownIsHeldAndSentOnceItIsBack() throws Exception {
        View conversation = conversationWith("att-bob");
        // The server stops only after the conversation's history has loaded.
        server.stop();
        send(conversation, "Are you there?");
        // The message shows locally even though the server is down.
        assertEquals(List.of("Are you there?"), texts(conversation, 1));
        // A fixed pause while the server is down, so the send is tried before the restart.
        Thread.sleep(500);

        server.start();
        // equals rather than a size check also proves the message reached the server exactly once.
        waitFor("the held message on the server", () -> onServer(ann, bob).equals(List.of("Are you there?")));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        View conversation = conversationWith("att-bob");
        // Whitespace-only text is sent first; the checks below expect only Hello on screen and on
        // the server.
        send(conversation, "   ");
        send(conversation, "Hello");
        // Waits for any server message, then checks it is Hello alone.
        waitFor("the message on the server", () -> !onServer(ann, bob).isEmpty());
        assertEquals(List.of("Hello"), texts(conversation, 1));
        assertEquals(List.of("Hello"), onServer(ann, bob));
    }
}

package com.pelnenix.bearing.client.notifications;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

import com.pelnenix.bearing.client.debug.DebugActivity;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.GuideScreens;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.eventextras.NotificationsItemModel;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.EventNotification;
import com.pelnenix.bearing.client.navigation.UrlFragmentActivity;
import com.pelnenix.bearing.client.notifications.push.sns.SnsListenerService;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Push against the LocalServer: the guide's first opening asks to turn push on and subscribes the device for the
 * event, a push is shown and opens its target, the notification list syncs and a missed push is recovered.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        // A fresh server per test, stopped in tearDown.
        server = LocalBackend.start();
        // the tests share the app database: the push question is asked as on a fresh install
        AppSetting.deleteSettingForName("enablePushNotifs");
        AppSetting.deleteSettingForName("apid");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Removing the event here lets the next test open it again from the start.
        Launcher.removeEvents("evt-winter");
    }

    /** Opens the event's guide and answers the push question with OK; returns the guide once the device is subscribed. */
    private EventGuideController openWithPush() throws Exception {
        // setup() takes the activity through create, start and resume, where the push question
        // appears.
        EventGuideController guide = Robolectric.buildActivity(EventGuideController.class, Launcher.openEvent("Winter Expo")).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The subscription is sent asynchronously, so the server record is polled until it names
        // the event.
        waitFor("the subscription", () -> subscribed(PreferencesHelper.getPushToken()).contains("Event:evt-winter"));
        return guide;
    }

    /** The resources the device's token is subscribed to on the server. */
    private String subscribed(String token) {
        // Callbacks the app has posted run before the server is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the record whose apid is this token counts; with none the result is "", so contains
        // and equals fail instead of throwing.
        return server.records("", "push_notifications").stream().filter(d -> d.optString("apid").equals(token))
                .map(d -> d.optJSONArray("resources").toString()).findFirst().orElse("");
    }

    /** When the server last took a device's subscription for the event. */
    private String lastRegistration() {
        shadowOf(Looper.getMainLooper()).idle();
        // The newest updated_at among the event's subscriptions; timestamps are compared as text,
        // which orders them by time only while they share one fixed-width format.
        return server.records("", "push_notifications").stream().filter(d -> d.optJSONArray("resources").toString()
                .contains("Event:evt-winter")).map(d -> d.optString("updated_at")).max(String::compareTo).orElse("");
    }

    /** A push as it reaches the device: Firebase's intent to the app's messaging service. */
    private static void push(String eventOid, String oid, String message, String nx) {
        // A null nx means the push carries no link, which the third test relies on.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("event_oid", eventOid)
                .putExtra("oid", oid).putExtra("message", message).putExtra("nx", nx);
        // startCommand hands the intent over as the system would deliver it.
        Robolectric.buildService(SnsListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void openingSubscribesAndPushesAreShownAndOpened() throws Exception {
        EventGuideController guide = openWithPush();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        push("evt-winter", "ntf-1", "Doors open", "nx://activities");
        waitFor("the notification", () -> shadowOf(manager).size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Doors open", shown.extras.getString(Notification.EXTRA_TEXT));
        // a push for an event not on the device is not shown
        push("evt-elsewhere", "ntf-2", "Elsewhere", null);

        // tapping it opens its target
        shown.contentIntent.send();
        // A one-element array lets the lambda keep the activity it takes from the queue.
        Intent[] opened = new Intent[1];
        waitFor("the push's screen", () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("nx://activities", opened[0].getDataString());
        assertEquals("evt-winter", opened[0].getStringExtra("event_oid"));

        // push turned off in the debug screen: no notification
        DebugActivity debug = GuideScreens.open(guide, "nx://debugPushNotifications", DebugActivity.class);
        ((SwitchCompat) ((android.view.ViewGroup) GuideScreens.fragmentView(debug).findViewById(com.pelnenix.bearing.R.id.debug_items)).getChildAt(0)).performClick();
        // An absence cannot be waited for: the sleep gives the service time, the idle drains the
        // main looper, and the count must still be 1, so neither this push nor the one for
        // evt-elsewhere was shown.
        push("evt-winter", "ntf-3", "Lunch", null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());

        // removing the event unsubscribes it
        String token = PreferencesHelper.getPushToken();
        Launcher.removeEvents("evt-winter");
        // "[]" means the device's record remains with no resources; "" would mean no record at
        // all. The token is read before removal so the lookup still matches it.
        waitFor("the unsubscription", () -> subscribed(token).equals("[]"));
    }

    @Test
    public void notificationListSyncsAndAMissedPushIsRecovered() throws Exception {
        // Registered before opening so the opening's own down-sync is counted.
        AtomicInteger downSyncs = Launcher.count("com.pelnenix.downsync.finished");
        openWithPush();
        // the opening's down-sync ends before the message is sent, so only the next one can find it missed
        waitFor("the opening's down-sync", () -> downSyncs.get() > 0);
        // The baseline a later re-registration must beat.
        String registered = lastRegistration();
        // Dated two hours back.
        server.sendNotification("evt-winter", "ntf-old", "Welcome", "nx://activities", Instant.now().minus(Duration.ofHours(2)));

        // the sync brings the list; its newest message never came as a push: the registration is made anew
        Launcher.nextSync(downSyncs);
        waitFor("the notification list", () -> NotificationSync.getLatestEventMessage() != null);
        EventNotification latest = NotificationSync.getLatestEventMessage();
        assertEquals("Welcome", latest.getEventMessage());
        // A later updated_at than the baseline shows the device registered again.
        waitFor("a new registration", () -> lastRegistration().compareTo(registered) > 0);

        // a message sent since then comes with the next sync
        server.sendNotification("evt-winter", "ntf-new", "Keynote moved", null, Instant.now());
        Launcher.nextSync(downSyncs);
        waitFor("the new message", () -> "Keynote moved".equals(NotificationSync.getLatestEventMessage().getEventMessage()));
    }

    @Test
    public void aTappedPushWithoutALinkOpensHomeThenTheNotificationsWhereOneIsRead() throws Exception {
        AtomicInteger downSyncs = Launcher.count("com.pelnenix.downsync.finished");
        openWithPush();
        waitFor("the opening's down-sync", () -> downSyncs.get() > 0);
        // Same oid as the push below, so the list and the push refer to one message.
        server.sendNotification("evt-winter", "ntf-doors", "Doors open at nine", null, Instant.now());
        Launcher.nextSync(downSyncs);
        waitFor("the synced message", () -> NotificationSync.getLatestEventMessage() != null);

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        push("evt-winter", "ntf-doors", "Doors open at nine", null);
        waitFor("the notification", () -> shadowOf(manager).size() == 1);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Intent[] home = new Intent[1];
        // Each call takes an activity off the queue; earlier starts are passed over until one
        // whose data host is "home".
        waitFor("the home", () -> (home[0] = shadowOf(app).getNextStartedActivity()) != null
                && home[0].getData() != null && "home".equals(home[0].getData().getHost()));

        // the guide's home, then the notifications: the message unread, and the drawer's badge counts it
        EventGuideController guide = GuideScreens.start(home[0], EventGuideController.class);
        UrlFragmentActivity notifications = GuideScreens.start(Launcher.nextStarted(guide), UrlFragmentActivity.class);
        RecyclerView list = GuideScreens.fragmentView(notifications).findViewById(R.id.recycler_list);
        View row = GuideScreens.row(Launcher.rows(list, 1), "Doors open at nine");
        assertEquals(View.VISIBLE, row.findViewById(R.id.notification_unread).getVisibility());
        assertEquals("1", drawerBadge(guide));

        // opened, it is read
        row.performClick();
        waitFor("the message read", () -> Launcher.bound(list, 0).itemView.findViewById(R.id.notification_unread).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        // "" is drawerBadge's answer for a hidden badge: nothing unread is left.
        assertEquals("", drawerBadge(guide));

        // the drawer's row opens the same list
        RecyclerView fromDrawer = GuideScreens.fragmentView(GuideScreens.open(guide, "nx://notifications",
                UrlFragmentActivity.class)).findViewById(R.id.recycler_list);
        // Finding the row is the check; nothing else is asserted.
        GuideScreens.row(Launcher.rows(fromDrawer, 1), "Doors open at nine");
    }

    @Test
    public void anEventOpenedAfterTheAnswerIsSubscribed() throws Exception {
        openWithPush();
        // No question is answered for this event: the earlier answer applies to it.
        Robolectric.buildActivity(EventGuideController.class, Launcher.openEvent("Spring Summit")).setup();
        waitFor("the second event's subscription", () -> subscribed(PreferencesHelper.getPushToken()).contains("Event:evt-spring"));
        // tearDown only removes evt-winter.
        Launcher.removeEvents("evt-spring");
    }

    /** The badge of the guide drawer's notifications row. */
    private static String drawerBadge(EventGuideController guide) {
        // Returns the badge text of the notifications group, "" when the badge is hidden, and
        // fails when the drawer has no such group.
        ExpandableListView list = guide.findViewById(R.id.side_nav_list);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (list.getExpandableListAdapter().getGroup(g) instanceof NotificationsItemModel) {
                View header = list.getExpandableListAdapter().getGroupView(g, false, null, list);
                TextView badge = header.findViewById(R.id.list_item_badge);
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
            }
        }
        throw new AssertionError("no notifications row");
    }
}

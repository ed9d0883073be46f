/*
 * Drives the event guide under Robolectric against a LocalServer that each test starts and then
 * stops. Most tests take the intent Launcher.openEvent gives for a named event, check that the
 * package manager resolves it to EventGuideController, and build that activity. They then work its
 * views, fragments or navigation helpers, and assert on the intents it starts and the activities
 * those resolve to. The only state the tests share is the server field; the static helpers read
 * the activity or the application they are given. Each test must end with the evt-spring and
 * evt-winter events removed, which tearDown does once the server has stopped.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.findText;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.rows;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnenix.bearing.GlobalNavigationReceiver;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.eventextras.SideNavigationFragment;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.eventguide.guide.view.GuideFragment;
import com.pelnenix.bearing.client.eventguide.me.view.MeListFragment;
import com.pelnenix.bearing.client.eventguide.more.MoreFragment;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigation.PdfOpenManager;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The event guide as the launcher opens it, against the LocalServer: the home its event asks for (the guide's cards,
 * or the launch area), the drawer, the Me and More tabs, navigation by nx:// URL with its access rules, PDFs and the
 * badge.
 */
@RunWith(RobolectricTestRunner.class)
public class EventGuideTest {

    /**
     * A fresh server for each test: setUp assigns it, tearDown stops it, and tests use its baseUrl
     * and issueTokenInfo.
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
        // the app database's path is a constant of the first test's app, so the next test's app finds it: the events
        // go as the user removes them, to be downloaded again into the next app's files
        Launcher.removeEvents("evt-spring", "evt-winter");
    }

    /**
     * Asserts that the launcher's intent is routed to the guide before building the activity, so a
     * wrong manifest filter fails here rather than later; setup() takes the activity through
     * create, start and resume before it is returned.
     */
    private static EventGuideController openGuide(String name) throws Exception {
        Intent guide = Launcher.openEvent(name);
        assertEquals(EventGuideController.class.getName(), resolve(guide));
        return Robolectric.buildActivity(EventGuideController.class, guide).setup().get();
    }

    /** The activity the manifest's filters start for the intent. */
    private static String resolve(Intent intent) {
        // With flags 0 the package manager matches the intent against the manifest's filters; null
        // means nothing matched, and resolve then returns null so the caller's assertEquals
        // reports the mismatch instead of throwing.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    /**
     * Idles the main looper first so pending fragment transactions, such as a tab switch, are
     * committed before the fragment tagged centerFragment is looked up.
     */
    private static Fragment home(EventGuideController guide) {
        shadowOf(Looper.getMainLooper()).idle();
        return guide.getSupportFragmentManager().findFragmentByTag("centerFragment");
    }

    /**
     * Returns null when the row has no view with that id, so a missing header shows up as a failed
     * comparison rather than a NullPointerException.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void guideEventShowsItsCardsAndTabs() throws Exception {
        EventGuideController guide = openGuide("Spring Summit");
        assertTrue(home(guide) instanceof GuideFragment);

        // the event is on: no session is happening now, its featured session is still to come
        List<View> cards = rows(home(guide).getView().findViewById(R.id.recycler_view), 1);
        // Exactly one card: the featured sessions card, identified by its header string and by the
        // Closing Panel session it lists.
        assertEquals(1, cards.size());
        assertEquals(guide.getString(R.string.card_featured_sessions_header), text(cards.get(0), R.id.card_header_title));
        assertNotNull(findText(List.of(cards.get(0)), "Closing Panel"));

        // the featured sessions' footer opens the schedule
        cards.get(0).findViewById(R.id.card_footer).performClick();
        // The schedule is addressed by the nx host activities, and the manifest routes that host
        // to ScheduleActivity.
        Intent schedule = nextStarted(guide);
        assertEquals("activities", schedule.getData().getHost());
        assertEquals("com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity", resolve(schedule));

        // a guide event has the bottom navigation: Me lists my items, More the event's launch items
        BottomNavigationView tabs = guide.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // setSelectedItemId fires the tab listener as a tap would; home then idles so the swap to
        // MeListFragment is committed before the instanceof check.
        tabs.setSelectedItemId(R.id.bottom_nav_me);
        assertTrue(home(guide) instanceof MeListFragment);
        assertNotNull(findText(rows(home(guide).getView().findViewById(R.id.recycler_list), 1),
                guide.getString(R.string.card_notes_header)));
        tabs.setSelectedItemId(R.id.bottom_nav_more);
        assertTrue(home(guide) instanceof MoreFragment);
        List<View> more = rows(home(guide).getView().findViewById(R.id.recycler_list), 1);
        assertNotNull(findText(more, "Schedule"));
        // Going back to the home tab must bring GuideFragment back, not leave the More list in
        // place.
        tabs.setSelectedItemId(R.id.bottom_nav_home);
        assertTrue(home(guide) instanceof GuideFragment);
    }

    @Test
    public void launchAreaOpensItsItemsAsTheirAccessAllows() throws Exception {
        // Winter Expo's home is the launch area, not the guide's cards.
        EventGuideController guide = openGuide("Winter Expo");
        assertTrue(home(guide) instanceof LaunchAreaFragment);
        ViewGroup grid = home(guide).getView().findViewById(R.id.launch_area_grid);
        // The buttons are added after setup, so waitFor polls until the grid holds exactly two;
        // the order is then Schedule first and My Contacts second.
        waitFor("the launch buttons", () -> grid.getChildCount() == 2);
        assertEquals("Schedule", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("My Contacts", ((TextView) grid.getChildAt(1)).getText().toString());

        grid.getChildAt(0).performClick();
        Intent schedule = nextStarted(guide);
        assertEquals("com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity", resolve(schedule));

        // My Contacts needs a login: a logged-out user is sent to the login screen instead
        grid.getChildAt(1).performClick();
        // The intent started for My Contacts has the authentication host, not a contacts screen.
        Intent login = nextStarted(guide);
        assertEquals("authentication", login.getData().getHost());
    }

    @Test
    public void drawerListsTheEventGuideItemsAndOpensOne() throws Exception {
        EventGuideController guide = openGuide("Winter Expo");
        // The drawer is the fragment in the navigation_drawer container, found by id rather than
        // by tag.
        SideNavigationFragment drawer = (SideNavigationFragment) guide.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        ExpandableListView list = drawer.getView().findViewById(R.id.side_nav_list);
        // The drawer's adapter is filled after setup; flatPositionOf returns -1 until then, so the
        // wait ends only once Schedule is listed.
        waitFor("the drawer's items", () -> flatPositionOf(list, "Schedule") >= 0);
        assertTrue(flatPositionOf(list, "My Contacts") >= 0);

        // Clicks the row at Schedule's flat position; a null view and an id of 0 are enough for
        // the drawer to pick the item.
        list.performItemClick(null, flatPositionOf(list, "Schedule"), 0);
        Intent schedule = nextStarted(guide);
        assertEquals("com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity", resolve(schedule));
    }

    /** The flat list position of the child row with the title, or -1. */
    private static int flatPositionOf(ExpandableListView list, String title) {
        // Scans every group and child in order, reading each child as a JSONObject and matching
        // its title; the first match wins, and a null adapter or no match gives -1.
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (title.equals(((JSONObject) adapter.getChild(g, c)).optString("title"))) {
                    // Expanding the group first gives its children rows of their own. For example,
                    // with group 0 expanded and three children, child 0 of group 1 sits at flat
                    // position 5: group 0's header at 0, its children at 1 to 3, group 1's header
                    // at 4. The group stays expanded afterwards.
                    list.expandGroup(g);
                    return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                }
            }
        }
        return -1;
    }

    @Test
    public void globalLinkOpensTheDownloadedEventAtItsUrl() throws Exception {
        // Opening the event only makes sure evt-winter is downloaded; the returned intent is not
        // used.
        Launcher.openEvent("Winter Expo");
        // The nx URL is wrapped together with the event's oid into a global link, which the
        // receiver handles as an ACTION_VIEW intent.
        Uri link = GlobalNavigationReceiver.generateGlobalNavigationUri(Uri.parse("nx://activities?tab=7"), "evt-winter");
        new GlobalNavigationReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_VIEW, link));
        // The receiver starts the guide from the application context, so the started intent is
        // read from the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventGuideController.class.getName(), opened.getComponent().getClassName());
        // The inner nx URL travels unchanged as the nx_url_to_open_next extra.
        assertEquals("nx://activities?tab=7", opened.getStringExtra("nx_url_to_open_next"));

        // the guide opens, then the link's screen
        EventGuideController guide = Robolectric.buildActivity(EventGuideController.class, opened).setup().get();
        // The URL's query parameter tab=7 reaches the next screen as the string extra tab.
        Intent next = nextStarted(guide);
        assertEquals("7", next.getStringExtra("tab"));
        assertEquals("com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity", resolve(next));
    }

    @Test
    public void screenshotCommandOpensTheEventAtItsUrl() throws Exception {
        Launcher.openEvent("Winter Expo");
        Application app = RuntimeEnvironment.getApplication();
        // as the screenshot tooling sends it (adb shell am broadcast -a com.pelnenix.screenshot -p <package> ...)
        app.sendBroadcast(new Intent("com.pelnenix.screenshot").setPackage(app.getPackageName()).putExtra("screenshot_mode", true)
                .putExtra("screenshot_nx_url", "nx://activities?eventOid=evt-winter"));
        // A one-element array, because the lambda cannot assign a local variable; the wait covers
        // the broadcast being delivered and handled later, not during sendBroadcast.
        Intent[] opened = new Intent[1];
        waitFor("the guide", () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(EventGuideController.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("nx://activities?eventOid=evt-winter", opened[0].getStringExtra("nx_url_to_open_next"));
        // The screenshot_mode extra ends up stored as the preference that PreferencesHelper reads.
        assertTrue(PreferencesHelper.getIsScreenshotMode());
    }

    @Test
    public void nxUrlsOpenTheActivityTheirFilterNames() throws Exception {
        EventGuideController guide = openGuide("Winter Expo");
        // IntentBuilder maps a URL's host to an intent, which is then checked against the
        // manifest.
        IntentBuilder builder = new IntentBuilder();
        assertEquals("com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity",
                resolve(builder.buildIntentFromUrl(guide, "nx://mySchedule")));
        assertEquals(EventGuideController.class.getName(), resolve(builder.buildIntentFromUrl(guide, "nx://eventGuide")));
        try {
            // A host that no filter names throws NullIntentException instead of returning a null
            // intent.
            builder.buildIntentFromUrl(guide, "nx://nowhere");
            fail("a host no screen handles");
        } catch (NullIntentException expected) {
            // no activity's filter names it
        }
    }

    @Test
    public void pdfFromTheServerOpensAndANonPdfIsRefused() throws Exception {
        // The guide is opened so that the event and its files directory exist; the PDF is later
        // looked for under that directory.
        EventGuideController guide = openGuide("Winter Expo");
        // from the app's context (as NavigationHelper.navigateToUrl is called): no progress dialog
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The programme's URL is served from the server's assets path for evt-winter.
            new IntentBuilder().buildIntentFromUrl(app, server.baseUrl() + "/assets/events/evt-winter/programme.pdf");
            fail("a PDF is downloaded, then opened");
        } catch (NullIntentException expected) {
            // opened once downloaded
        }
        // Holds the intent the wait captures; the viewer is started only after the download
        // completes.
        Intent[] started = new Intent[1];
        waitFor("the PDF viewer", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent viewer = started[0];
        assertEquals("application/pdf", viewer.getType());
        List<Path> pdfs;
        // Walks the whole files tree, because the PDF's folder is not known here;
        // try-with-resources closes the stream, which holds directory handles.
        try (Stream<Path> files = Files.walk(guide.getFilesDir().toPath())) {
            pdfs = files.filter(f -> f.toString().endsWith("programme.pdf")).collect(Collectors.toList());
        }
        // Exactly one saved copy of the programme.
        assertEquals(1, pdfs.size());
        // ISO-8859-1 maps each byte to one char, so the file's first four bytes compare exactly
        // against the %PDF signature.
        assertTrue(new String(Files.readAllBytes(pdfs.get(0)), "ISO-8859-1").startsWith("%PDF"));

        // the event's web page is no PDF: it is handed on as a link, not saved
        boolean[] notPdf = new boolean[1];
        // An anonymous PdfOpenManager reports through two callbacks: onAssetReady fails the test
        // if the page were saved, and onAssetNotPDF records the refusal.
        new PdfOpenManager(server.baseUrl() + "/events/evt-winter") {
            @Override
            public void onAssetReady(String localPath) {
                fail("saved " + localPath);
            }

            @Override
            public void onAssetNotPDF() {
                notPdf[0] = true;
            }
        }.open(app);
        waitFor("the refusal", () -> notPdf[0]);
    }

    @Test
    public void moreTabOpensItsItemsAsTheDrawerDoes() throws Exception {
        EventGuideController guide = openGuide("Spring Summit");
        ((BottomNavigationView) guide.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottom_nav_more);
        // The More tab of Spring Summit, whose list holds both My Contacts and Programme.
        List<View> more = rows(home(guide).getView().findViewById(R.id.recycler_list), 3);

        // My Contacts needs a login: a logged-out user is sent to the login screen instead
        row(more, "My Contacts").performClick();
        assertEquals("authentication", nextStarted(guide).getData().getHost());

        // the programme is downloaded, then handed to a viewer
        row(more, "Programme").performClick();
        // Unlike the launch area, the More list's programme row leads straight to an intent typed
        // application/pdf.
        assertEquals("application/pdf", nextStarted(guide).getType());
    }

    @Test
    public void myBadgeShowsOnceTheUserIsFetched() throws Exception {
        EventGuideController guide = openGuide("Winter Expo");
        // Before any login the badge dialog has no image view.
        assertNull(myBadge(guide).findViewById(R.id.my_badge_image));

        // A token issued by the server for Wendy Hale on evt-winter logs the user in; the name
        // shown in the dialog comes from it.
        Launcher.logIn(server.issueTokenInfo("evt-winter", "Wendy Hale", 3600), "evt-winter");
        AlertDialog badge = myBadge(guide);
        assertEquals("Wendy Hale", ((TextView) badge.findViewById(R.id.my_badge_name)).getText().toString());
        ImageView image = badge.findViewById(R.id.my_badge_image);
        // The image loads after the dialog is shown, so the wait lasts until the drawable is a
        // BitmapDrawable.
        waitFor("the badge's image", () -> image.getDrawable() instanceof BitmapDrawable);

        // logging out takes the badge with the user's data
        new AuthenticationHelper().logOutOfEvent(null);
        assertNull(myBadge(guide).findViewById(R.id.my_badge_image));
    }

    /** The My Badge dialog, opened as the drawer's settings open it. */
    private static AlertDialog myBadge(EventGuideController guide) {
        DrawerNavigationHelper.open("nx://myBadge", guide, null);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}

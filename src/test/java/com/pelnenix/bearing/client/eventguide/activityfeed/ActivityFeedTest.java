/*
 * Tests the activity feed home of the guide under Robolectric against a local backend. setUp makes
 * the feed the event's home, signs Ann in and fetches her user, registers a fake camera app with
 * the package manager, counts finished down-syncs and opens the guide. Tests read the feed's
 * RecyclerView rows and open the composer, comments, detail and My Account screens by launching
 * the intents the app started. They then check both what the screens show and what the server
 * recorded. Helpers such as post and takePhoto play the user and the camera, pausing and resuming
 * the launching screen around them as a device would.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static com.pelnenix.bearing.MainLooper.offMain;
import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.findText;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedTabsFragment;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.CommentListActivity;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.controller.MyAccountController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.sync.usersync.UserAggregateSync;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.socialsharing.services.FetchSocialWallDataIntentService;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivity;
import com.pelnenix.bearing.net.httpclient.CachedHttpRetry;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The activity feed and what its users post, as they reach it from the Spring Summit (its home the activity feed),
 * downloaded from the LocalServer, whose feed holds six posts of Bea and Carl, the newest with four comments. User ann
 * is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedTest {

    private LocalServer server;
    /**
     * The intent that opens the Spring Summit, built once and used to create the guide.
     */
    private Intent opened;
    /**
     * Drives the guide's lifecycle; tearDown pauses, stops and destroys it, and the offline test
     * swaps in a new guide.
     */
    private ActivityController<EventGuideController> guideScreen;
    private EventGuideController guide;
    private String ann;
    /**
     * Counts the app's finished down-syncs, so a test can wait for one sync and then run the next.
     */
    private AtomicInteger downSyncs;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        // Makes the feed the guide's home, so the fragment tagged centerFragment is the feed's
        // tabs.
        server.setDefaultHome("evt-spring", "activity_feed");
        opened = Launcher.openEvent("Spring Summit");
        JSONObject token = new JSONObject(server.issueTokenInfo("evt-spring", "ann", 3600));
        ann = token.getString("ident");
        // Ann's token is saved as a secure login before her user is fetched.
        User.getInstance().saveAccessTokenFromSecureLogin(token.toString(), "evt-spring");
        // The user fetch runs off the main thread and completes before the guide is built.
        offMain(() -> {
            User.getInstance().updateSynchronously();
            return null;
        });
        // the device's camera app
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A camera activity with an IMAGE_CAPTURE filter in the default category, so the app's
        // capture intent resolves to an activity in the photo tests.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(camera);
        packages.addIntentFilterForActivity(camera, capture);
        // Counting starts before the guide exists, so the count includes the first down-sync the
        // guide triggers.
        downSyncs = Launcher.count("com.pelnenix.downsync.finished");
        guideScreen = Robolectric.buildActivity(EventGuideController.class, opened).setup();
        guide = guideScreen.get();
    }

    @After
    public void tearDown() throws Exception {
        // the user leaves the guide: its feed no longer refreshes on the next test's posts
        guideScreen.pause().stop().destroy();
        server.stop();
        // the event goes once its sync has ended, then the user logs out (the sync's user fetch would bring them back)
        Launcher.removeEvents("evt-spring");
        new AuthenticationHelper().logOutOfEvent(null);
    }

    /** The guide's home, the feed's list, once it shows at least the posts. */
    private static RecyclerView feed(EventGuideController guide, int atLeast) throws InterruptedException {
        // The home fragment is found by its centerFragment tag once the guide has added it.
        waitFor("the feed", () -> guide.getSupportFragmentManager().findFragmentByTag("centerFragment") != null);
        Fragment home = guide.getSupportFragmentManager().findFragmentByTag("centerFragment");
        // Fails when the event's home is not the feed's tabs.
        assertTrue(home instanceof ActivityFeedTabsFragment);
        RecyclerView list = home.getView().findViewById(R.id.recycler_list);
        // Used here only to reach atLeast rows before returning; its result is dropped.
        rows(list, atLeast);
        return list;
    }

    private static String caption(View row) {
        return ((TextView) row.findViewById(R.id.cc_social_feed_caption)).getText().toString();
    }

    /** The text of the list's first post, or null while it has none. */
    private static String topCaption(RecyclerView list) {
        // Binds position 0 into a freshly created holder, of view type 0, instead of reading a
        // laid-out child, so the top caption is current even before the list lays out again.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // An empty adapter gives null, which the callers' equals checks treat as no match without
        // failing.
        if (adapter.getItemCount() == 0) {
            return null;
        }
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        return caption(holder.itemView);
    }

    private void openPostComposer() {
        // The composer opens from the post button in the home fragment's view.
        guide.getSupportFragmentManager().findFragmentByTag("centerFragment").getView().findViewById(R.id.activity_feed_post_button).performClick();
    }

    /** Opens the keynote's detail from the guide; returns its sections once they show. */
    private RecyclerView keynote(ActivityController<DetailActivity> detail) throws InterruptedException {
        // The detail's fragment is looked up in R.id.container once it has been attached.
        waitFor("the detail", () -> detail.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);
        RecyclerView sections = detail.get().getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.view_detail_main_recyclerview);
        // Waits until the sections list is visible before any of its rows is read.
        waitFor("the detail's sections", () -> sections.getVisibility() == View.VISIBLE);
        return sections;
    }

    private ActivityController<DetailActivity> openKeynote() throws InterruptedException {
        // Navigation goes through the guide, which starts the detail; the intent it started is
        // launched here.
        guide.navigateToLaunchItem("nx://detail?tableName=activities&oid=sess-keynote", null);
        return start(nextStarted(guide), DetailActivity.class);
    }

    /** Starts the activity the manifest's filters give the intent, which must be of the type. */
    private static <T extends FragmentActivity> ActivityController<T> start(Intent intent, Class<T> type) {
        // Resolves the intent through the package manager and checks the manifest maps it to the
        // expected class, so an intent for another screen fails here rather than being built as
        // the wrong type.
        assertEquals(type.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Writes the post in the composer the screen opened and posts it; the composer closes and the screen is back. */
    private static void post(ActivityController<? extends Activity> from, String text) throws InterruptedException {
        // The launching screen is paused while the composer is in front and resumed after it
        // closes.
        from.pause();
        ActivityController<SocialPostActivity> composer = start(nextStarted(from.get()), SocialPostActivity.class);
        ((EditText) composer.get().findViewById(R.id.social_post_edit_box)).setText(text);
        composer.get().findViewById(R.id.social_post_submit_button).performClick();
        // A submit that is accepted finishes the composer; the test fails if the composer stays
        // open, as it would for a refused post.
        assertTrue(composer.get().isFinishing());
        composer.pause().stop().destroy();
        from.resume();
    }

    /** Picks the option of the post's or comment's options menu; returns the options it offered. */
    private static List<String> pickOption(View row, String option) throws InterruptedException {
        // The options come in an AlertDialog list, opened by the row's menu button.
        row.findViewById(R.id.cc_social_feed_post_options_menu).performClick();
        waitFor("the options", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> options = new ArrayList<>();
        // Collects every option label, in order, from the dialog list's adapter.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            options.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        assertTrue("no option " + option + " in " + options, options.contains(option));
        // The click goes to the option's position, with the same index passed as its id.
        dialog.getListView().performItemClick(null, options.indexOf(option), options.indexOf(option));
        return options;
    }

    /** The camera app: answers the activity's capture request with a photo in the file it named. */
    private static void takePhoto(Activity activity) throws Exception {
        // One-element array so the lambda can keep the request it polled.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // Polls until the activity has started another for a result, which here is the capture
        // request.
        waitFor("the camera", () -> (request[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // The app names the output file through EXTRA_OUTPUT; only the URI's last path segment is
        // used.
        Uri output = request[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a blank 64 by 48 JPEG under assets/photos in the files directory, named by that
        // segment.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(activity.getFilesDir(), "assets/photos/" + output.getLastPathSegment()));
        // Returns RESULT_OK for the same intent with no data intent, so the photo exists only as
        // the written file.
        shadowOf(activity).receiveResult(request[0].intent, Activity.RESULT_OK, null);
    }

    @Test
    public void theFeedShowsTheServersPostsNewestFirstAndPagesOn() throws Exception {
        // Waits for 5 rows, then takes 6, the sixth being the oldest post.
        List<View> posts = rows(feed(guide, 5), 6);
        assertEquals("Great start to the summit!", caption(posts.get(0)));
        assertEquals("Bea Stone", ((TextView) posts.get(0).findViewById(R.id.cc_social_feed_attendee_name)).getText().toString());
        // The newest post shows its four comments as a count.
        assertNotNull(findText(List.of(posts.get(0)), "4 comments"));
        assertEquals("Coffee is in the lobby.", caption(posts.get(1)));
        assertEquals("The keynote was inspiring.", caption(posts.get(5)));
        // The oldest post is linked to the keynote, so it shows what it is about.
        assertNotNull(findText(List.of(posts.get(5)), "About Opening Keynote"));
    }

    @Test
    public void aTextPostAndAPhotoPostAppearAtTheTopOfTheFeed() throws Exception {
        RecyclerView list = feed(guide, 5);
        openPostComposer();
        post(guideScreen, "Hello from ann");
        // Ann's text post becomes the top caption.
        waitFor("the text post", () -> "Hello from ann".equals(topCaption(list)));

        // a photo taken on the keynote's detail, posted about it
        ActivityController<DetailActivity> detail = openKeynote();
        // The photo button in the first section of the keynote's detail starts the camera.
        rows(keynote(detail), 1).get(0).findViewById(R.id.view_detail_buttonbar_photo).performClick();
        // The detail is paused and stopped while the camera is in front, and is started and
        // resumed once the photo is returned.
        detail.pause().stop();
        takePhoto(detail.get());
        detail.start().resume();
        // post takes the composer that the detail started after the photo.
        post(detail, "The stage");

        waitFor("the photo post", () -> "The stage".equals(topCaption(list)));
        View photo = rows(list, 1).get(0);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.activity_feed_item_photo).getVisibility());
        assertNotNull(findText(List.of(photo), "About Opening Keynote"));
        // The stored photo has a nonzero upload size and a JPEG type, matching what takePhoto
        // wrote.
        JSONObject stored = server.records("evt-spring", "photos").get(0);
        assertTrue(stored.getInt("upload_size") > 0);
        assertEquals("image/jpeg", stored.getString("upload_type"));
        // The text post is now second, under the photo post.
        assertEquals("Hello from ann", caption(rows(list, 2).get(1)));
    }

    @Test
    public void aPostsCommentsPageOnAreFlaggedAndOpenTheirAuthors() throws Exception {
        // Clicking the newest post's row opens its comments.
        rows(feed(guide, 5), 5).get(0).performClick();
        CommentListActivity comments = start(nextStarted(guide), CommentListActivity.class).get();
        // The four comments, in the order the list shows them.
        List<View> rows = rows(comments.findViewById(R.id.recycler_list), 4);
        assertEquals("Comment 1", caption(rows.get(0)));
        assertEquals("Comment 4", caption(rows.get(3)));
        // Flagging Comment 1 is checked on the server through the target_oid its flag record
        // holds.
        pickOption(rows.get(0), comments.getString(R.string.activity_feed_option_flag));
        waitFor("the comment's flag", () -> server.records("evt-spring", "flags").stream()
                .anyMatch(f -> "comment-s0".equals(f.optString("target_oid"))));

        // Tapping the fourth comment's author name asks to show that attendee.
        rows.get(3).findViewById(R.id.cc_social_feed_attendee_name).performClick();
        Intent author = nextStarted(comments);
        // The author intent names the attendees table and the author's ident, usr-bea here.
        assertEquals("attendees", author.getStringExtra("tableName"));
        assertEquals("usr-bea", author.getStringExtra("ident"));
    }

    @Test
    public void aFlagMarksAPostAndUnflagClearsIt() throws Exception {
        RecyclerView list = feed(guide, 5);
        // Flags the newest post through its options menu.
        pickOption(rows(list, 1).get(0), guide.getString(R.string.activity_feed_option_flag));
        waitFor("the flag on the server", () -> server.records("evt-spring", "flags").size() == 1);
        // The flag is recorded under Ann's user oid.
        assertEquals(ann, server.records("evt-spring", "flags").get(0).getString("user_oid"));

        // the post now offers to take the flag back
        waitFor("the flagged post", () -> FeedItem.findFirstByOid("share-s0").getFlagIncludesYou());
        // Unflag is offered only after the local FeedItem knows Ann flagged it, which the wait
        // above checks.
        pickOption(rows(list, 1).get(0), guide.getString(R.string.activity_feed_option_unflag));
        waitFor("the flag gone", () -> server.records("evt-spring", "flags").isEmpty());
        // Both the server's flag and the local item's flag must clear.
        waitFor("the post unflagged", () -> !FeedItem.findFirstByOid("share-s0").getFlagIncludesYou());
    }

    @Test
    public void aPostOffersToMessageItsAuthorAndOnesOwnToBeSharedWithAnotherApp() throws Exception {
        // Waits for the first down-sync, so the next sync, run after the features are on, is the
        // one that carries them.
        waitFor("the first down-sync", () -> downSyncs.get() > 0);
        server.enableFeature("evt-spring", "messaging");
        server.enableFeature("evt-spring", "external_sharing");
        // Another down-sync is run so the app takes up messaging and external sharing.
        Launcher.nextSync(downSyncs);
        RecyclerView list = feed(guide, 5);
        String share = guide.getString(R.string.activity_feed_option_share);
        String message = guide.getString(R.string.activity_feed_option_message);

        // A post by someone else offers message but not share.
        assertFalse(pickOption(rows(list, 1).get(0), message).contains(share));
        Intent conversation = nextStarted(guide);
        // Message opens a sendMessage URL whose only recipient is the post's author.
        assertEquals("sendMessage", conversation.getData().getHost());
        assertArrayEquals(new String[]{"usr-bea"}, conversation.getStringArrayExtra("messaging_users"));

        openPostComposer();
        post(guideScreen, "Mine to share");
        waitFor("the post", () -> "Mine to share".equals(topCaption(list)));
        // Ann's own post offers share but not message.
        assertFalse(pickOption(rows(list, 1).get(0), share).contains(message));
        Intent chooser = nextStarted(guide);
        // Share goes through the system chooser, wrapping a text intent whose text is the post's
        // URL on the server.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(server.baseUrl() + "/events/evt-spring/shares/share-"));
    }

    @Test
    public void theSocialWallTabShowsTheEventsWall() throws Exception {
        Fragment home = guide.getSupportFragmentManager().findFragmentByTag("centerFragment");
        RecyclerView list = feed(guide, 5);
        TabLayout tabs = home.getView().findViewById(R.id.activity_feed_tab_layout);
        // Tab 1 is the social wall; the same RecyclerView then shows the wall's rows.
        tabs.getTabAt(1).select();
        Intent work = new Intent().putExtra("action", "refresh");
        // Runs the wall fetch job with a refresh action right away.
        Launcher.runJob(FetchSocialWallDataIntentService.class, R.id.fetch_social_wall_data_service_job, work);

        List<View> wall = rows(list, 2);
        assertEquals(2, wall.size());
        assertEquals("Doors open at eight! #spring", caption(wall.get(0)));
        assertEquals("@springsummit", ((TextView) wall.get(0).findViewById(R.id.cc_social_feed_attendee_name)).getText().toString());
        // Posting is not offered on the wall tab.
        assertEquals(View.GONE, home.getView().findViewById(R.id.activity_feed_post_button).getVisibility());
    }

    @Test
    public void aCheckInToASessionReachesTheServer() throws Exception {
        // Adds the keynote to Ann's schedule on the server, then syncs her user data off the main
        // thread so the app has it before the detail opens.
        server.putRecord("evt-spring", "schedule_items", new JSONObject().put("oid", "si-keynote").put("name", "Opening Keynote")
                .put("entity_table_name", "activities").put("entity_record_oid", "sess-keynote").put("user_oid", ann).put("status", "added"));
        offMain(() -> {
            new UserAggregateSync(null).sync();
            return null;
        });
        ActivityController<DetailActivity> controller = openKeynote();
        DetailActivity detail = controller.get();
        RecyclerView sections = keynote(controller);
        // The check-in control sits in the first section row.
        TextView checkIn = rows(sections, 1).get(0).findViewById(R.id.view_session_detail_checkin);
        assertEquals(detail.getString(R.string.session_detail_check_in), checkIn.getText().toString());
        checkIn.performClick();

        // Exactly one check-in record, naming the keynote.
        waitFor("the check-in on the server", () -> server.records("evt-spring", "checkins").size() == 1);
        assertTrue(server.records("evt-spring", "checkins").get(0).toString().contains("sess-keynote"));
        // The row is looked up again to read its state after the check-in.
        TextView checkedIn = rows(sections, 1).get(0).findViewById(R.id.view_session_detail_checkin);
        assertEquals(detail.getString(R.string.session_detail_checked_in), checkedIn.getText().toString());
        // Once checked in, the control is disabled.
        assertFalse(checkedIn.isEnabled());
    }

    @Test
    public void aNewProfilePhotoReachesTheServer() throws Exception {
        // Editing the profile photo opens My Account, which then asks the camera for a photo.
        guide.editProfilePhoto();
        MyAccountController account = start(nextStarted(guide), MyAccountController.class).get();
        takePhoto(account);

        // The upload shows up as a POST to a path ending in /user/avatar.
        waitFor("the photo on the server", () -> server.requests().stream().anyMatch(r -> "POST".equals(r.method)
                && r.path.endsWith("/user/avatar")));
        LocalServer.Recorded upload = server.requests().stream().filter(r -> r.path.endsWith("/user/avatar")).findFirst().get();
        // Sent with the user's access token in the Access-Token header.
        assertEquals(User.getInstance().getAccessToken(), upload.header("Access-Token"));
        // The multipart body names profile.png and contains the text PNG, so the photo is sent as
        // a PNG although the camera wrote a JPEG.
        assertTrue(upload.body.contains("filename=\"profile.png\"") && upload.body.contains("PNG"));

        // once the upload has ended, the next user fetch brings the photo, which My Account, opened again, shows
        waitFor("the upload's end", () -> account.getSupportFragmentManager().findFragmentByTag("themed_progress_dialog_fragment") == null);
        // The user fetch runs only after the progress dialog is gone, that is, after the upload
        // has ended.
        offMain(() -> {
            User.getInstance().updateSynchronously();
            return null;
        });
        // The icon URL now points into the server's avatars.
        assertTrue(User.getInstance().getUserIconUrl().startsWith(server.baseUrl() + "/assets/avatars/"));
        guide.showProfileSettings();
        // A newly opened My Account shows the photo once its image view holds a bitmap.
        ImageView photo = start(nextStarted(guide), MyAccountController.class).get().findViewById(R.id.my_account_photo);
        waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aPostMadeWhileTheServerIsDownIsQueuedAndSentOnceItIsBack() throws Exception {
        feed(guide, 5);
        // The server stops after the feed has loaded, so the post cannot reach it.
        server.stop();
        openPostComposer();
        post(guideScreen, "Posted offline");
        // The request that could not be sent is held as exactly one retry entry for this event.
        waitFor("the queued post", () -> CachedHttpRetry.entries(ApplicationDelegate.getContext(), "evt-spring").size() == 1);

        // the server is back; the user leaves the event and opens it again
        guideScreen.pause().stop().destroy();
        // The restart comes only after the guide is gone.
        server.start();
        Intent reopened = Launcher.openEvent("Spring Summit");
        // The wait for the post on the server comes before a new guide is built, so the reopening
        // is what sends the held post.
        waitFor("the post on the server", () -> server.records("evt-spring", "shares").stream()
                .anyMatch(s -> s.toString().contains("Posted offline")));
        guideScreen = Robolectric.buildActivity(EventGuideController.class, reopened).setup();
        RecyclerView list = feed(guideScreen.get(), 5);
        // The new guide shows the post at the top of the feed.
        waitFor("the post in the feed", () -> "Posted offline".equals(topCaption(list)));
    }

    @Test
    public void anEmptyOrTooLongPostIsRefused() throws Exception {
        feed(guide, 5);
        openPostComposer();
        SocialPostActivity composer = start(nextStarted(guide), SocialPostActivity.class).get();
        View submit = composer.findViewById(R.id.social_post_submit_button);
        EditText text = composer.findViewById(R.id.social_post_edit_box);
        // With no text, submit starts out disabled.
        assertFalse(submit.isEnabled());
        text.setText("Hi");
        waitFor("the post button", submit::isEnabled);
        // Builds a string one character over the limit by replacing the NULs of a fresh char array
        // with 'a'; a limit of L gives L+1 letters.
        text.setText(new String(new char[composer.getResources().getInteger(R.integer.social_sharing_comment_char_limit) + 1]).replace('\0', 'a'));
        waitFor("the post button refusing", () -> !submit.isEnabled());
    }

    @Test
    public void theCommentsOfAPostTakenDownSayItWasRemoved() throws Exception {
        View post = rows(feed(guide, 5), 5).get(0);
        // The post is removed on the server after its row has loaded, so the comments screen opens
        // for a post the server no longer has.
        server.removeRecord("evt-spring", "shares", "share-s0");
        post.performClick();
        CommentListActivity comments = start(nextStarted(guide), CommentListActivity.class).get();
        TextView message = comments.findViewById(R.id.comment_list_message);
        // The removal message appears in the comment list's message view.
        waitFor("the message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals(comments.getString(R.string.activity_feed_comments_error_dialog_removed), message.getText().toString());
    }
}

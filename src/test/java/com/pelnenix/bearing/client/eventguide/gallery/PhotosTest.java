/*
 * Tests the event guide's photo screens against a local backend that is started fresh for each
 * test. setUp prepares the device, starts the server, builds the guide for the event and saves an
 * access token for evt-spring; tearDown stops the server and removes the event. The gallery test
 * seeds five photo records and follows the detail screen's last grid child into the gallery, then
 * the third thumbnail into the full-screen view, and checks the caption and position there. The
 * contest test registers a camera and submits three times: without a photo, with a photo but no
 * contest on the server, and after adding the contest record.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.fragmentView;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.open;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.click.ClickGameController;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.resource.drawable.IAsyncDrawable;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Photos from the guide of the Spring Summit downloaded from the LocalServer, for a logged-in user: the keynote's
 * gallery of the photos the server has of it, and a photo for the event's photo contest.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * Tests seed records into this server and read back what the app stored there.
     */
    private LocalServer server;
    private EventGuideController guide;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        guide = Robolectric.buildActivity(EventGuideController.class, Launcher.openEvent("Spring Summit")).setup().get();
        // The token is saved for evt-spring, the same event id the records are seeded under and
        // that tearDown removes.
        User.getInstance().saveAccessTokenFromSecureLogin(server.issueTokenInfo("evt-spring", "ann", 3600), "evt-spring");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Removes the evt-spring data so the next test does not start with this event already on
        // the device.
        Launcher.removeEvents("evt-spring");
    }

    /** The detail's photo grid, once its thumbnails are laid out (the list scrolled to it). */
    private static GridLayout photoGrid(RecyclerView list) throws InterruptedException {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the found grid back.
        GridLayout[] grid = new GridLayout[1];
        waitFor("the photo grid", () -> {
            // The adapter may not be set yet; then the loop does not run and the condition returns
            // false for another try. Each position is scrolled to, and the main looper is idled so
            // the row is bound before its holder is looked up. A position with no holder gives
            // null.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                grid[0] = holder == null ? null : holder.itemView.findViewById(R.id.photos_grid_layout);
                // A grid with no children counts as not ready, so the search goes on until
                // thumbnails are laid out.
                if (grid[0] != null && grid[0].getChildCount() > 0) {
                    return true;
                }
            }
            return false;
        });
        // After a successful wait this is the grid that had children.
        return grid[0];
    }

    @Test
    public void galleryShowsTheServersPhotosAndOpensOneFullScreen() throws Exception {
        // Five records, all with entity_oid sess-keynote, so the gallery should list five
        // thumbnails.
        for (int i = 1; i <= 5; i++) {
            server.putRecord("evt-spring", "photos", new JSONObject().put("oid", "photo-" + i).put("entity_oid", "sess-keynote")
                    .put("caption", "Keynote photo " + i));
        }
        DetailActivity detail = open(guide, "nx://detail?tableName=activities&oid=sess-keynote", DetailActivity.class);
        GridLayout thumbs = photoGrid(fragmentView(detail).findViewById(R.id.view_detail_main_recyclerview));
        // The show-all control is expected to be the grid's last child, after the thumbnails.
        TextView showAll = (TextView) thumbs.getChildAt(thumbs.getChildCount() - 1);
        assertEquals(detail.getString(R.string.session_detail_photos_show_all), showAll.getText().toString());
        showAll.performClick();

        // start builds the gallery from the intent that nextStarted reports for the click.
        GalleryDispatchActivity gallery = start(nextStarted(detail), GalleryDispatchActivity.class);
        ViewGroup grid = fragmentView(gallery).findViewById(R.id.cc_event_guide_detail_photos_user);
        assertEquals(5, grid.getChildCount());
        // Index 2 is the third thumbnail, which the full-screen view should report as position 3
        // of 5.
        View third = grid.getChildAt(2);
        // The drawable counts as loaded only when it is a BitmapDrawable and no longer an
        // IAsyncDrawable.
        waitFor("the thumbnail from the server", () -> ((ImageView) third).getDrawable() instanceof BitmapDrawable
                && !(((ImageView) third).getDrawable() instanceof IAsyncDrawable));
        // The caption is read from the Asset tag instead of being assumed, because the grid's
        // order is not checked; only the prefix is asserted.
        String caption = ((Asset) third.getTag()).getCaption();
        assertTrue(caption.startsWith("Keynote photo "));
        third.performClick();

        GalleryDispatchActivity fullScreen = start(nextStarted(gallery), GalleryDispatchActivity.class);
        View photo = fragmentView(fullScreen);
        assertEquals(caption, ((TextView) photo.findViewById(R.id.gallery_detail_caption)).getText().toString());
        // gallery_position with 3 and 5: the clicked third thumbnail out of the five seeded
        // photos.
        assertEquals(fullScreen.getString(R.string.gallery_position, 3, 5),
                ((TextView) photo.findViewById(R.id.gallery_detail_position)).getText().toString());
    }

    @Test
    public void contestPhotoIsRefusedWithoutAPhotoFailsForAnUnknownContestAndReachesTheServer() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so the
        // capture intent resolves on the test device.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ClickGameController contest = open(guide, "nx://click/spring-shots", ClickGameController.class);
        View form = fragmentView(contest);
        TextView status = form.findViewById(R.id.click_photo_status);
        View submit = form.findViewById(R.id.click_photo_submit);
        // The first submission has no photo yet and must be refused with the photo-required
        // message.
        submit.performClick();
        assertEquals(contest.getString(R.string.click_photo_required), status.getText().toString());

        // the camera app takes the photo
        form.findViewById(R.id.click_photo_take).performClick();
        // The capture is started for a result, and its intent carries the output URI in
        // EXTRA_OUTPUT.
        ShadowActivity.IntentForResult capture = shadowOf(contest).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // into the file the capture intent names, handing back no data
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes under assets/photos in the app's files dir, named after the URI's last
        // path segment. The test expects the screen to read the captured photo from there.
        try (FileOutputStream out = new FileOutputStream(new File(contest.getFilesDir(), "assets/photos/" + output.getLastPathSegment()))) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with null data, so the screen has to find the photo through the file rather
        // than through the result intent.
        shadowOf(contest).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ((EditText) form.findViewById(R.id.click_photo_caption)).setText("Doors at eight");

        // the server has no such contest yet
        submit.performClick();
        waitFor("the failure", () -> contest.getString(R.string.click_submission_failed).contentEquals(status.getText()));
        // After the failed submission the button must be enabled again so the user can retry.
        assertTrue(submit.isEnabled());

        // With the contest record added, the same photo and caption are submitted again without
        // retaking the photo.
        server.putRecord("evt-spring", "contests", new JSONObject().put("oid", "spring-shots").put("name", "Spring Shots"));
        submit.performClick();
        waitFor("the submission", () -> contest.getString(R.string.click_submitted).contentEquals(status.getText()));
        List<JSONObject> submissions = server.records("evt-spring", "submissions");
        // Exactly one submission: the failed attempt left no record. photo_bytes above zero shows
        // the PNG reached the server.
        assertEquals(1, submissions.size());
        assertEquals("Doors at eight", submissions.get(0).getString("caption"));
        assertEquals("submitted", submissions.get(0).getString("status"));
        assertTrue(submissions.get(0).getInt("photo_bytes") > 0);
    }
}

/*
 * Loads remote images served by a LocalServer in two ways. One uses a LoadableImageView with a
 * bitmap handler and a ThemedLoadable; the other uses ImageLoader with placeholder and error
 * images. Each test gets a fresh server and an activity whose LinearLayout holds the views. Since
 * loading is asynchronous, the tests poll with waitFor until the view shows a bitmap of the
 * expected size or the error image. A missing image is recognised by the server having received
 * its request, after which the view is checked.
 */
package com.pelnenix.bearing.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pelnenix.bearing.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.drawable.IAsyncDrawable;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;
import com.pelnenix.view.LoadableImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Remote images from the LocalServer: the loadable path into a LoadableImageView, and Glide's through ImageLoader. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    /**
     * Started before and stopped after each test; baseUrl and lastRequest come from it.
     */
    private LocalServer server;
    private FragmentActivity activity;
    /**
     * Holds every view a test creates, so each is attached to the activity's window.
     */
    private LinearLayout content;

    @Before
    public void setUp() throws Exception {
        server = LocalBackend.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        content = new LinearLayout(activity);
        activity.setContentView(content);
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * True only when the view holds a BitmapDrawable with a bitmap of exactly the given size. A
     * placeholder or a different size gives false, which keeps the waits polling.
     */
    private static boolean showsBitmap(ImageView view, int width, int height) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && ((BitmapDrawable) drawable).getBitmap().getWidth() == width && ((BitmapDrawable) drawable).getBitmap().getHeight() == height;
    }

    /**
     * Attaches the view, gives it a bitmap handler, and only then sets the loadable with its local
     * relative path and remote URL.
     */
    private LoadableImageView loadableView(String relPath, String url) {
        LoadableImageView view = new LoadableImageView(activity);
        content.addView(view);
        view.setBitmapHandler(new BitmapHandlerFactory(activity).getBitmapHandler());
        view.setLoadable(new ThemedLoadable(relPath, url));
        return view;
    }

    @Test
    public void aRemoteImageLandsInALoadableImageViewAndAMissingOneKeepsItsPlaceholder() throws Exception {
        LoadableImageView icon = loadableView("images/evt-spring-icon.png", server.baseUrl() + "/assets/events/evt-spring/icon.png");
        // Right after the loadable is set, the view holds an asynchronous placeholder. The waits
        // below expect the served icon to show at 64×48.
        assertTrue(icon.getDrawable() instanceof IAsyncDrawable);
        waitFor("the icon", () -> showsBitmap(icon, 64, 48));

        LoadableImageView missing = loadableView("images/missing.png", server.baseUrl() + "/assets/events/evt-none/icon.png");
        // Waits until the server has seen the request for the missing image. The sleep and the
        // looper idle then let the failed load finish, after which the placeholder is still shown.
        waitFor("the request", () -> server.lastRequest() != null && server.lastRequest().path.contains("evt-none"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(missing.getDrawable() instanceof IAsyncDrawable);
    }

    @Test
    public void glideLoadsARemoteImageAndShowsTheErrorImageForAMissingOne() throws Exception {
        // The two resource ids let the test tell the placeholder apart from the error image.
        ImageLoader.Options options = new ImageLoader.Options();
        options.placeHolderId = R.drawable.default_avatar_round;
        options.errorImageId = R.drawable.marker_default;

        ImageView icon = new ImageView(activity);
        // The view is laid out at 64×48, the size the bitmap is expected to have.
        content.addView(icon, new LinearLayout.LayoutParams(64, 48));
        assertTrue(ImageLoader.loadImage(icon, server.baseUrl() + "/assets/events/evt-autumn/icon.png", options));
        waitFor("the icon", () -> showsBitmap(icon, 64, 48));

        ImageView missing = new ImageView(activity);
        content.addView(missing);
        ImageLoader.loadImage(missing, server.baseUrl() + "/assets/events/evt-none/icon.png", options);
        // Robolectric's drawable shadow records which resource the drawable came from, so the test
        // can match it against errorImageId.
        waitFor("the error image", () -> missing.getDrawable() != null
                && shadowOf(missing.getDrawable()).getCreatedFromResId() == R.drawable.marker_default);
        // Confirms that the last request was for the missing image's path.
        assertEquals("/assets/events/evt-none/icon.png", server.lastRequest().path);
    }
}

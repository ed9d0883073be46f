package com.pelnenix.bearing.client.eventguide;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.findText;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The guide's screens as the tests reach them: an nx:// URL opened from the guide, the screen the manifest names. */
public final class GuideScreens {

    private GuideScreens() {
    }

    /** Opens the URL from the guide as its items are opened; returns the screen it starts, which must be of the type. */
    public static <T extends Activity> T open(EventGuideController guide, String url, Class<T> screen) throws InterruptedException {
        guide.navigateToLaunchItem(url, null);
        return start(nextStarted(guide), screen);
    }

    /** Starts the activity the manifest's filters name for the intent, which must be of the type. */
    public static <T extends Activity> T start(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The view of the screen's fragment (in its container), once shown. */
    public static View fragmentView(FragmentActivity activity) throws InterruptedException {
        waitFor("the screen's fragment", () -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            return fragment != null && fragment.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The first of the rows that shows the text. */
    public static View row(List<View> rows, String text) {
        return rows.stream().filter(row -> findText(List.of(row), text) != null).findFirst().get();
    }
}

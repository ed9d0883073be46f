package com.pelnenix.bearing.client.eventguide;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.findText;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide's screens as the tests reach them: an nx:// URL opened from the guide, the screen the manifest names; the
 * schedule's tabs and lists.
 */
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
        // The wait lasts until the fragment also has a view, so the getView below does not return
        // null.
        waitFor("the screen's fragment", () -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            return fragment != null && fragment.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The first of the rows that shows the text. */
    public static View row(List<View> rows, String text) {
        // This throws NoSuchElementException when no row shows the text.
        return rows.stream().filter(row -> findText(List.of(row), text) != null).findFirst().get();
    }

    /** Shows the schedule's tab whose list fragment is of the given type, and returns that fragment. */
    public static <T extends Fragment> T tab(FragmentActivity schedule, Class<T> type) {
        Fragment tabs = schedule.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = tabs.getView().findViewById(R.id.schedule_tabs_view_pager);
        // Pages are shown one by one, with the looper idled after each, so each page's fragment is
        // created. Only the fragment of the type whose user-visible hint is set is returned, so a
        // neighbouring page's fragment of the same type is skipped.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getUserVisibleHint()) {
                    return type.cast(fragment);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the view with the id in each row of the list (bound afresh, as the adapter binds them). */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // With no adapter the list of texts is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            TextView text = Launcher.bound(list, i).itemView.findViewById(id);
            // Rows without the view give null, so each index still equals the adapter position
            // that toggle looks up.
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** The view of the list's row at the position, laid out. */
    public static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out. Without that,
        // findViewHolderForAdapterPosition returns null for an off-screen position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the schedule toggle of the session's row. */
    public static void toggle(RecyclerView list, String session) throws InterruptedException {
        waitFor(session, () -> texts(list, R.id.list_name).contains(session));
        // The session's index among the texts is its adapter position, which row scrolls to.
        row(list, texts(list, R.id.list_name).indexOf(session)).findViewById(R.id.list_add_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

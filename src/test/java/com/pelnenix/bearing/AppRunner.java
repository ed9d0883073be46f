package com.pelnenix.bearing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric: the Application from the manifest, the manifest's launcher activity (the splash
 * screen, which upgrades the app database), the local server that stands in for the back end (the app's hosts
 * pointed at it), then the screen the launcher opens, and prints the texts that screen shows once its events are listed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // the launcher (the splash screen) upgrades the app database, then opens the event directory
        Intent next = Launcher.startApp();
        LocalServer server = LocalBackend.start();
        System.out.println("back end: " + server.baseUrl());
        // The launcher's intent is resolved through the manifest, as the system would resolve it.
        // info is null if no activity matches.
        ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are attached.
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        // the directory lists the events once the local server has answered
        RecyclerView list = activity.findViewById(R.id.event_directory_list);
        // Rows exist only after the local server's answer has reached the main looper and the list
        // has laid them out.
        MainLooper.waitFor("the directory's events", () -> list.getChildCount() > 0);
        System.out.println("activity: " + type.getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the print.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package com.pelnenix.bearing.client.navigation;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.controller.MyBadgeDialogFragment;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;

/**
 * Handles the badge url and activities urls for any host; every other url is opened only when the
 * host implements NavigationDrawerCallbacks.
 */
public class DrawerNavigationHelper {

    /**
     * Open the requested url. When launched from a Navigation drawer,
     * the next page view is marked as coming from the menu so the origin
     * of the request shows up in Analytics.
     *
     * @return true if the url was handled
     */
    public static boolean open(@NonNull final String url, @NonNull final FragmentActivity host, @Nullable LaunchItem optionalItem) {
        // This is null when no fragment was added under the "access_handler" tag, and it is passed
        // on unchecked.
        AccessHandler accessHandler = (AccessHandler) host.getSupportFragmentManager().findFragmentByTag("access_handler");

        // The badge url is checked before the schedule rewrite, so it never goes through the
        // access handler.
        if (url.startsWith("nx://myBadge")) {
            if (host instanceof FragmentActivity) {
                MyBadgeDialogFragment dialogFragment = new MyBadgeDialogFragment();
                dialogFragment.show(host.getSupportFragmentManager(), "myBadgeDialog");
                return true; // URL handled
            }
        }

        String urlToOpen = NavigatorUrl.interceptScheduleRelatedUrl(url);

        // Activities urls open even outside a drawer and never mark the page view as coming from
        // the menu.
        if(urlToOpen.startsWith("nx://activities")){
            return NavigationHelper.openWithAccessHandler(accessHandler, urlToOpen, optionalItem);
        }

        // if we were launched from the context of a drawer,
        // mark the next page view as coming from the menu
        if (host instanceof NavigationDrawerCallbacks) {
            // This must be set before opening, so the page view that the open produces picks it
            // up.
            AnalyticsEngine.setNextPageViewFromMenu(true);

            boolean returnFlag;
            if (!urlToOpen.startsWith("nx://home")) {
                NavigationHelper.openWithAccessHandler(accessHandler, urlToOpen,
                        optionalItem);
                returnFlag = true;
            } else {
                // Home bypasses the access handler. CLEAR_TOP reuses an existing home activity in
                // the task and finishes the activities above it.
                Intent launchIntent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(host, urlToOpen);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                host.startActivity(launchIntent);
                returnFlag = true;
            }
            return returnFlag;
        }
        // Hosts without drawer callbacks only get the badge and activities urls handled.
        return false;
    }

    public interface NavigationDrawerActions {
        void setDrawerClosedAction(Runnable action);
    }

    public interface NavigationDrawerCallbacks extends NavigationDrawerActions {
        void closeDrawer();
    }
}

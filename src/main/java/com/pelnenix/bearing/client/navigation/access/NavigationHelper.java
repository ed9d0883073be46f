/*
 * Static entry points that send the user from menu items, profile items, plain URLs and attendee
 * ids to their screens. They build Intents with IntentBuilder, start an item's own Intent, or pass
 * the URL to an AccessHandler that decides whether the user may see it. openWithAccessHandler is
 * the shared gate: it asks the handler for an action, then clears the handler or saves the pending
 * item on it. The remaining methods are feature checks that combine app-wide feature flags with
 * per-event settings. One of them counts travel attachments through a content provider.
 */
package com.pelnenix.bearing.client.navigation.access;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider.AttachmentsContentProvider;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.util.analytics.TrackedParameterContext;

public class NavigationHelper {
    public static void navigateToMoreListItem(AccessHandler accessHandler, LaunchItem launchItem) {
        // A null handler or item means nothing is logged or opened.
        if (accessHandler == null || launchItem == null) {
            return;
        }
        String androidUrl = launchItem.getDynamicUrl();
        String iosUrl = launchItem.getUrl();

        // The dynamic URL takes priority for both logging and navigation; when it is empty, the
        // log records the app URL and getUrl instead.
        if (!TextUtils.isEmpty(androidUrl)) {
            //analytics
            AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, "", androidUrl);
        } else {
            //analytics
            AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, launchItem.getAppUrl(), iosUrl);
        }

        AnalyticsEngine.logEventLaunchItemSelectedMetrics(launchItem);

        // Analytics run on the calling thread. The access check or activity start runs later on
        // the shared thread pool, after this method has returned.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (!TextUtils.isEmpty(androidUrl)) {

                    openWithAccessHandler(accessHandler, androidUrl, launchItem);

                } else {
                    // With no dynamic URL the item supplies its own Intent; a null Intent starts
                    // nothing.
                    Intent intent = launchItem.getIntent(accessHandler.getContext());
                    if (intent != null) {
                        accessHandler.getContext().startActivity(intent);
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void navigateToProfileListItem(@NonNull AccessHandler accessHandler, @NonNull String url) {
        AnalyticsEngine.setNextPageViewFromMenu(false);

        // The event directory opens directly through a NEW_TASK Intent with no access check; any
        // other URL goes to the access handler with no launch item.
        if (url.startsWith("nx://eventDirectory")) {
            Intent intent = new IntentBuilder().buildEventDirectoryIntent(accessHandler.getContext());
            accessHandler.getContext().startActivity(intent);
        } else {
            openWithAccessHandler(accessHandler, url, null);
        }
    }

    public static void navigateToUrl(@NonNull Context context, @NonNull String url) {
        Intent intent;
        try {
            // A NullIntentException ends the method without starting anything; it is thrown when
            // no activity matches or when a PDF download was started instead.
            intent = new IntentBuilder().buildIntentFromUrl(context, url);
            context.startActivity(intent);
        } catch (NullIntentException e) {
        }
    }

    /**
     * Returns true whenever the handler gives an action. An authenticated user with
     * PROCEED_TO_CONTENT triggers clear(); any other action saves this url and item. A null action
     * returns false and does neither.
     */
    public static boolean openWithAccessHandler(AccessHandler accessHandler, String url, @Nullable LaunchItem launchItem) {
        final NavigationAccessController.AuthenticationAction authenticationAction = accessHandler.handleAccessToView(url, launchItem);

        if (authenticationAction != null) {
            if (AuthenticationHelper.isAuthenticated() && NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT.equals(authenticationAction)) {
                accessHandler.clear();
            } else {
                accessHandler.saveLastItem(url, launchItem);
            }
            return true;
        }
        return false;
    }

    public static void navigateToAttendee(String oid, Context context) {
        if (TextUtils.isEmpty(oid)) {
            return;
        }

        // The nx detail path gets tableName, plus oid and ident both set to the same oid, and
        // IntentBuilder copies each query parameter into an extra.
        CompassUriBuilder urlBuilder = new CompassUriBuilder();
        urlBuilder.encodedPath("nx://detail");
        urlBuilder.appendQueryParameter("tableName", "attendees");
        urlBuilder.appendQueryParameter("oid", oid);
        urlBuilder.appendQueryParameter("ident", oid);
        String url = urlBuilder.toString();

        IntentBuilder intentBuilder = new IntentBuilder();
        Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, url);
        context.startActivity(intent);
    }

    public static boolean showMyTravel(Event event) {
        boolean featureFlaggedOn = ApplicationSettings.isFeatureEnabled("travel_data");
        boolean result = false;
        // Both checks come before the query, so a disabled feature or null event never touches the
        // content provider.
        if (!featureFlaggedOn || event == null) {
            return result;
        }

        Context appContext = ApplicationDelegate.getContext();
        ContentResolver contentResolver = appContext.getContentResolver();
        Cursor cursor = null;
        int count = 0;
        try {
            // Counts this event's attachments of type "traveldata; v1"; the finally block closes
            // the cursor even if getCount throws.
            cursor = AttachmentsContentProvider.defaultQuery(contentResolver, event.getOid(), "traveldata; v1", false);

            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // A null cursor leaves count at 0, so the result is false.
        result = count > 0;

        return result;
    }

    public static boolean showSettings(@NonNull Event event) {
        // Both the app-wide "game" flag and the event's GAME feature must be on.
        return ApplicationSettings.isFeatureEnabled("game") &&
                event.featureEnabled(Event.Feature.GAME);
    }

    public static boolean showMyAppointments(@NonNull Event event) {
        // Example: with ext_appts_option on and appointment mode "other", the result is false even
        // when My Schedule and appointments are enabled. Calling equals on "other" also keeps a
        // null mode from throwing.
        boolean openingOtherAppointmentModeToolbar = ApplicationSettings.isFeatureEnabled("ext_appts_option")
                && "other".equals(event.getAppointmentMode());

        return event.isMyScheduleEnabled() && event.featureEnabled(Event.Feature.ATTENDEE_APPOINTMENTS) && !openingOtherAppointmentModeToolbar;
    }

    public static boolean showMessaging(@NonNull Event event) {
        return event.featureEnabled(Event.Feature.MESSAGING);
    }
}

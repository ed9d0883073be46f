/*
 * Handles "cc" scheme view intents that link into a specific event of this application. It checks
 * the application id in the first path segment, loads the event named by the second, makes it the
 * selected event and starts EventGuideController with the event and a derived "nx" URL as extras.
 * The static generateGlobalNavigationUri builds the same link shape from an nx URL and an event
 * id, and globalUrlToNxUrl reverses it. A wrong action or scheme, too few segments, another
 * application's id, or an event that is missing or not downloaded ends the call with no
 * navigation.
 */
package com.pelnenix.bearing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.util.List;

public class GlobalNavigationReceiver extends BroadcastReceiver {
    private static final String TAG = GlobalNavigationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && "cc".equals(intent.getScheme())) {
            CCLogger.log(TAG, "onReceive", "opening nx url " + intent.getDataString());

            Uri uri = Uri.parse(intent.getDataString());
            List<String> segments = uri.getPathSegments();
            // Both the application id and the event id are required; the nx part is optional here.
            if (segments.size() < 2) {
                CCLogger.warn(TAG, "onReceive", "global navigation url is missing the application or event oid. Ignoring navigation.");
                return;
            }
            String appOid = segments.get(0);
            // check if the global navigation url has the correct appOid
            if (!context.getString(R.string.cc_application_oid).equals(appOid)) {
                // Links meant for another application are dropped without logging.
                return;
            }

            String eventOid = segments.get(1);
            // Computed before the event check; with only two segments it is null and the activity
            // gets a null "nx_url_to_open_next" extra.
            String nxUrlToOpenNext = globalUrlToNxUrl(uri);
            Event event = SyncObject.findFirstByOid(Event.class, eventOid);
            if (event == null || !event.isDownloaded()) {
                CCLogger.warn(TAG, "openEventUrl", "event is not downloaded. Ignoring navigation.");
                return;
            }
            // change the ActiveEvent to the event
            Event.setSelectedEvent(event);

            Bundle extraData = new Bundle();
            extraData.putParcelable("com.pelnenix.activeEvent", event);

            Intent nxUrlIntent = new Intent(Intent.ACTION_MAIN);
            nxUrlIntent.setClass(ApplicationDelegate.getContext(), EventGuideController.class);
            nxUrlIntent.setData(uri);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            nxUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            nxUrlIntent.putExtras(extraData);
            nxUrlIntent.putExtra("nx_url_to_open_next", nxUrlToOpenNext);
            nxUrlIntent.putExtra("eventOid", eventOid);
            nxUrlIntent.putExtra("com.pelnenix.activeEvent", event);
            nxUrlIntent.putExtra("com.pelnenix.extraData", extraData);

            ApplicationDelegate.getContext().startActivity(nxUrlIntent);
        }
    }


    /**
     * convert the global navigation uri with global authority and query params to an nx url
     * @param uri
     * @return the nx url, or null if the uri has fewer than three path segments
     */
    private String globalUrlToNxUrl(Uri uri) {
            /*
             * Global navigation URIs start off like:
             * <app_scheme>://<global_authority>/<application_oid>/<event_oid>/<cc_mobile_uri_authority>?<cc_mobile_uri_params>...
             */

        List<String> segments = uri.getPathSegments();
        // not a legal nx url without the correct authority and appened app id and event id at the end
        if (segments.size() < 3) {
            return null;
        }

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("nx");
        uriBuilder.authority(uri.getLastPathSegment());

        // getQueryParameter returns the first value of a name, so a repeated parameter keeps only
        // its first value.
        for (String qname : uri.getQueryParameterNames()) {
            uriBuilder.appendQueryParameter(qname, uri.getQueryParameter(qname));
        }

        return uriBuilder.build().toString();
    }

    public static Uri generateGlobalNavigationUri(@Nullable Uri nxUrl, @NonNull String eventOid) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("cc")
                .authority(ApplicationDelegate.getContext().getString(R.string.cc_online_event_guide))
                .appendPath(ApplicationDelegate.getContext().getString(R.string.cc_application_oid))
                .appendPath(eventOid);
        // Without an nx URL the link has only the application and event segments, which the
        // receiver accepts but turns into a null nx URL.
        if (nxUrl != null) {
            uriBuilder.appendPath(nxUrl.getAuthority());
            for (String qname : nxUrl.getQueryParameterNames()) {
                uriBuilder.appendQueryParameter(qname, nxUrl.getQueryParameter(qname));
            }
        }
        return uriBuilder.build();
    }
}

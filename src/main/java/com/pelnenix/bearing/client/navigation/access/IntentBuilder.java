package com.pelnenix.bearing.client.navigation.access;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.navigation.NavigationType;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.PdfOpenManager;
import com.pelnenix.bearing.client.navigation.SocialSharingReceiver;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.OfflineDialogBuilder;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.Hashtable;
import java.util.Map;

/**
 * Turns string URLs into Intents ready to go
 */
public class IntentBuilder {
    /**
     * Shared by all instances; when non-null, an image-map-detail URL is rewritten to this
     * location's map and the location oid is added as an extra.
     */
    public static Location location;
    
    /**
     * Builds intent to display event directory view.
     */
    public Intent buildEventDirectoryIntent(Context context) {
        // Only host and query of the nx URL are kept; with no query the data becomes
        // "<scheme>://eventDirectory".
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities above
        // an existing instance of the target in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String scheme = context.getResources().getString(R.string.cc_url_scheme);
        String authority = Uri.parse("nx://eventDirectory").getHost();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme).authority(authority)
                .encodedQuery(Uri.parse("nx://eventDirectory").getEncodedQuery());
        // setDataAndNormalize lowercases the scheme read from resources and clears any MIME type
        // on the Intent.
        intent.setDataAndNormalize(builder.build());
        return intent;
    }
    
    /**
     * Builds intent to return home to the event guide.
     */
    public Intent buildEventGuideReturnIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Only CLEAR_TOP is set here, so activities above an existing home instance are cleared
        // within the current task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String scheme = context.getResources().getString(R.string.cc_url_scheme);
        String authority = Uri.parse("nx://home").getHost();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme).authority(authority)
                .encodedQuery(Uri.parse("nx://home").getEncodedQuery());
        intent.setDataAndNormalize(builder.build());
        return intent;
    }


    /**
     * Builds intent and prepares system sharing options using {@link SocialSharingReceiver} to handle actual logging.
     *
     * @param title           The title of the intent chooser.
     * @param shareBody       This is the body of the email.
     * @param analyticsParams The {@link TrackedParameterType} keys and values for logging.
     */
    public Intent buildAppChooserIntent(String title, String shareBody, Map<String, String> analyticsParams) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        shareIntent.setType("text/plain");

        //set up receiver for system selection to turn into log event.
        Intent intent = new Intent(ApplicationDelegate.getContext(), SocialSharingReceiver.class);
        intent.putExtra(TrackedParameterType.ENTITY_TABLE_NAME.toString(),
                analyticsParams.get(TrackedParameterType.ENTITY_TABLE_NAME.toString()));
        intent.putExtra(TrackedParameterType.ENTITY_RECORD_OID.toString(),
                analyticsParams.get(TrackedParameterType.ENTITY_RECORD_OID.toString()));
        intent.putExtra(TrackedParameterType.ACTION_CONTEXT.toString(),
                analyticsParams.get(TrackedParameterType.ACTION_CONTEXT.toString()));
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same pending
        // broadcast and replace its extras with the latest values.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationDelegate.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The chooser fires this IntentSender after the user picks a target, so
        // SocialSharingReceiver gets the analytics extras along with the chosen component.
        return Intent.createChooser(shareIntent, title, pendingIntent.getIntentSender());
    }


    /**
     * Intent to handle sending email.
     *
     * @param dialogTitle the title of the dialog when it opens.
     * @param emailTitle  the title shown in the email for the intent.
     * @param emailBody   the preformated body of the email intent.
     */
    public Intent getEmailShareIntent(String dialogTitle, String emailTitle, String emailBody) {
        // A mailto URI with an empty address limits ACTION_SENDTO matches to email apps and leaves
        // the recipient blank.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
        // The body is parsed as HTML into styled text, so tags become formatting instead of
        // literal characters.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));

        return Intent.createChooser(emailIntent, dialogTitle);
    }

    public Intent buildBaseActivityIntentFromNxUrl(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent();

        if (isFlaggedOff(url)) {
            url = "nx://home";
        }

        // Copies the active event from the current GuideActivity's launch Intent under the same
        // key.
        if (context instanceof GuideActivity) {
            Bundle event = new Bundle();
            event.putParcelable("com.pelnenix.activeEvent", ((GuideActivity) context).getIntent().getParcelableExtra("com.pelnenix.activeEvent"));
            intent.putExtras(event);
        }

        Hashtable<String, String> hashtable = NavigatorUrl.parseQueryParameters(url);
        for (String hashKey : hashtable.keySet()) {
            intent.putExtra(hashKey, hashtable.get(hashKey));
        }

        // Click URLs are checked first, and the map rule also needs location set. Map extras are
        // added after the query extras, so they overwrite any tableName or oid taken from the URL.
        // url is replaced so the data URI below comes from the rewritten address.
        if (NavigationType.isClickUrl(url)) {
            intent.putExtra("clickShortName", Uri.parse(url).getLastPathSegment());
        } else if (NavigationType.typeForUrl(url).equals(NavigationType.IMAGE_MAP_DETAIL) && location != null) {
            url = NavigatorUrl.detailMapUrlWithTableNameAndOid(location.getMapOid(), location.getOid());
            intent.putExtra("tableName", "maps");
            intent.putExtra("oid", location.getMapOid());
            intent.putExtra("locationOids", location.getOid());
        }

        intent.setAction(Intent.ACTION_VIEW);
        String scheme = context.getResources().getString(R.string.cc_url_scheme);
        String authority = Uri.parse(url).getHost();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme).authority(authority)
                .encodedQuery(Uri.parse(url).getEncodedQuery());
        intent.setDataAndNormalize(builder.build());

        return intent;
    }

    /**
     * Same as the three-argument form with the forced check off.
     */
    @Nullable
    public Intent buildIntentFromUrl(@NonNull final Context context, @NonNull final String url)
            throws NullIntentException {

        return buildIntentFromUrl(context, url, false);
    }

    /**
     * Either returns a non-null Intent that at least one activity can handle, or throws
     * NullIntentException. The exception is also thrown for PDF URLs once their download has
     * started.
     */
    @Nullable
    public Intent buildIntentFromUrl(@NonNull final Context context, @NonNull final String url,
                                     final boolean forcePostMinimumGateCheck)
            throws NullIntentException {

        Intent intent = null;

        // forcePostMinimumGateCheck sends PDF URLs down this branch too, as ordinary URLs to view.
        if (forcePostMinimumGateCheck || NavigationType.typeForUrl(url) != NavigationType.PDF) {
            // this is not a pdf (or the check is forced), so check to make sure we can load it
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // MATCH_DEFAULT_ONLY counts only activities accepting the default category, which
            // implicit startActivity calls require.
            int resultsSize = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).size();
            if (resultsSize <= 0) {
                throw new NullIntentException();
            }
        } else {
            // this is a pdf, so download it
            new PdfOpenManager(url) {
                @Override
                public void onAssetReady(@Nullable String filename) {
                    NavigatorUrl navigatorUrl = new NavigatorUrl();
                    navigatorUrl.onAssetReady(filename, context);
                }
                @Override
                public void onAssetNotPDF() {
                    NavigatorUrl navigatorUrl = new NavigatorUrl();
                    navigatorUrl.launchURLIntent(context, url);
                }
            }.open(context);
            // Thrown right after the download starts, so a PDF never yields an Intent here;
            // opening happens later in the callbacks.
            throw new NullIntentException();
        }

        return intent;
    }

    /**
     * True for every URL whose NavigationType is not INVALID.
     */
    public static boolean isSupportedURL(String url) {
        return !NavigationType.typeForUrl(url).equals(NavigationType.INVALID);
    }

    public static boolean isFlaggedOff(String url) {
        boolean flaggedOff = false;

        if (!TextUtils.isEmpty(url) && url.startsWith("nx://sponsors")) {
            flaggedOff = !ApplicationSettings.isFeatureEnabled("sponsorship");
        } else if (!TextUtils.isEmpty(url) && url.startsWith("nx://travelData")) {
            flaggedOff = !ApplicationSettings.isFeatureEnabled("travel_data");
        }

        return flaggedOff;
    }

    /** Open the "My Settings" screen. */
    public void showProfileSettings(String optionToOpen, String destinationURL, FragmentActivity activity) {

        // Only continue if the user is online, otherwise show offline dialog
        if (!NetworkAvailabilityCheck.isOnline()) {
            // Offline, only the alert is shown and no Intent is built.
            OfflineDialogBuilder.defaultOfflineAlert(activity.getSupportFragmentManager());
            return;
        }
        String url = String.format("%s/?%s=%s", "nx://userEdit", "url", "profile");

        if (!TextUtils.isEmpty(optionToOpen)) {
            url = String.format("%s&%s=%s", url, "anchor", optionToOpen);
        } else {
            if (!TextUtils.isEmpty(destinationURL)) {
                url = String.format("%s&%s=%s", url, "link_to", destinationURL);
            }
        }

        Intent intent = buildBaseActivityIntentFromNxUrl(activity, url);

        Hashtable<String, String> hashtable = NavigatorUrl.parseQueryParameters(url);

        for (String key : hashtable.keySet()) {
            intent.putExtra(key, hashtable.get(key));
        }

        activity.startActivity(intent);

    }

}

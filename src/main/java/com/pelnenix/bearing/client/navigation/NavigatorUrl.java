package com.pelnenix.bearing.client.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Hashtable;

@Instrumented
public class NavigatorUrl {

    private static final String TAG = NavigatorUrl.class.getSimpleName();

    /**
     * Builds an nx detail url for the given table and oid, if the referenced object exists.
     *
     * @return the detail url, or an empty string when the object can't be found
     */
    @NonNull
    public static String detailUrlWithTableNameAndOid(String tableName, String oid) {
        // Returns an empty string for an empty argument, an unknown table name, or an oid that
        // isn't stored.
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(oid)) {
            EntityMetadata metadata = new EntityMetadata();
            Class<? extends SyncObject> modelClass = metadata.getModelClassForTableName(tableName);
            if (modelClass != null) {
                SyncObject object = SyncObject.findFirstByOid(modelClass, oid);
                if (object != null) {
                    CompassUriBuilder compassUriBuilder = new CompassUriBuilder();
                    compassUriBuilder.encodedPath("nx://detail");
                    compassUriBuilder.appendQueryParameter("tableName", tableName);
                    compassUriBuilder.appendQueryParameter("oid", oid);
                    return compassUriBuilder.toString();
                }
            }
        }

        return "";
    }

    /**
     * Generates a detail url for a map with specified location oids.  This
     * urls will launch a map detail activity and display the location oids in a list
     *
     * @param mapOid    oid of the map, may be null.
     * @param fromOids  oids of the location(s); only existing locations are included.
     * @return the details uri, or null if neither a valid map nor any valid location is given
     */
    public static String detailMapUrlWithTableNameAndOid(@Nullable String mapOid, String... fromOids) {
        // Calling this with no location oids gives an empty array, not null.
        if (fromOids == null && mapOid == null)
            return null;

        StringBuilder toOids = new StringBuilder();
        // Unknown location oids are dropped. For example, "a","b" with only "b" stored gives "b".
        for (String locationOid : fromOids) {
            if (Location.findFirstByOid(Location.class, locationOid) != null) {
                if (toOids.length() > 0) {
                    toOids.append(",");
                }
                toOids.append(locationOid);
            }
        }

        if (toOids.length() == 0 && mapOid == null) {
            return null;
        }

        // A map oid that is given but not stored makes the whole url null.
        if (mapOid != null && Map.findFirstByOid(Map.class, mapOid) == null) {
            return null;
        }

        // regardless, we can create the uri for the map
        Uri uri = Uri.parse("nx://detail");
        final Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("tableName", "maps");

        if (mapOid != null) {
            uriBuilder.appendQueryParameter("oid", mapOid);
        }
        uriBuilder.appendQueryParameter("locationOids", toOids.toString());
        return uriBuilder.toString();
    }

    /**
     * Parse query parameters and sanitizes values with the default sanitizer.
     * Be aware that missing values are returned as empty strings.
     *
     * @return the parsed parameters as a Hashtable, never null.
     */
    @NonNull
    public static Hashtable<String, String> parseQueryParameters(final String urlString) {
        Hashtable<String, String> queryParams = new Hashtable<String, String>();
        if (TextUtils.isEmpty(urlString))
            return queryParams;

        // Extract the parameters if any.
        String query = Uri.parse(urlString.trim()).getEncodedQuery();
        if (TextUtils.isEmpty(query))
            return queryParams;

        UrlQuerySanitizer.ValueSanitizer valueSanitizer = UrlQuerySanitizer.getUrlAndSpaceLegal();
        try {
            String[] parameters = query.split("&");

            for (String parameter : parameters) {
                // Only the text up to a second '=' is kept, so "a=b=c" gives "b". A repeated key
                // keeps its last value.
                String[] keyValue = parameter.split("=");
                String key = URLDecoder.decode(keyValue[0], "UTF-8");
                String value = "";
                if (keyValue.length > 1) {
                    value = URLDecoder.decode(keyValue[1], "UTF-8");
                }
                // Characters outside the url-and-space legal set are replaced by the sanitizer.
                queryParams.put(key, valueSanitizer.sanitize(value));
            }
        } catch (UnsupportedEncodingException uee) {
            CCLogger.error(TAG, "parseQueryParameters", String.format("Error parsing urlString.  urlString =%s,", urlString), uee);
        }

        return queryParams;
    }

    /**
     * Rewrites nx://mySchedule urls to the activities authority with the my schedule tab selected.
     *
     * @param url  nx url.
     * @return the rewritten url, or the given url if it isn't a my schedule url.
     */
    public static String interceptScheduleRelatedUrl(@NonNull final String url) {
        if (NavigationType.isSameAuthorityUrl(url, "nx://mySchedule")) {
            return Uri.parse(url).buildUpon()
                    .authority("activities")
                    .appendQueryParameter("tab", String.valueOf(R.id.my_schedule_tab))
                    .toString();
        }

        return url;
    }

    /**
     * Uses regex to strip a parameter out of a url string
     * @param inputUrl Url we want to strip out the parameter from
     * @param key      The param name we want to remove from the Url
     * @return         Returns the new Url string
     */
    public static String strip(String inputUrl, String key) {
        return inputUrl.replaceAll("\\?" + key + "=[^&]*&", "?").replaceAll("\\?" + key + "=[^&]*", "").replaceAll("&" + key + "=[^&]*&", "&").replaceAll("&" + key + "=[^&]*", "");
    }

    public void openPdfAsset(final Asset asset, final Context context) {

        // Does nothing when either argument is null.
        if (asset == null || context == null) return;

        final Context theContext = context;
        new PdfOpenManager(asset) {
            @Override
            public void onAssetReady(String pdfFilePath) {
                NavigatorUrl.this.onAssetReady(pdfFilePath, theContext);
            }

            @Override
            public void onAssetNotPDF() {
                // Non-PDF assets are opened through a plain view intent on their asset url.
                NavigatorUrl.this.launchURLIntent(theContext, asset.getAssetUrl());
            }
        }.open(context);
    }

    public void onAssetReady(String pdfFilePath, final Context context) {

        final Context theContext = context;
        Intent intent = null;
        // Open the local file if it exists, otherwise treat the path as a uri
        File pdfFile = new File(pdfFilePath);
        // A local file is shared as a content uri from the FileProvider; any other path is parsed
        // as an intent uri.
        if (pdfFile.exists()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(context, "com.pelnenix.appsrByx6uIp6.file.provider", pdfFile);
            intent.setDataAndType(uri, "application/pdf");
            // setFlags replaces all flags, so the read grant must be added after it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Grant permission to read file
        } else {
            try {
                // setFlags below overwrites any flags carried in the parsed uri.
                intent = Intent.parseUri(pdfFilePath, Intent.URI_INTENT_SCHEME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } catch (URISyntaxException e) {
                CCLogger.warn(TAG, "openPdfUrl", String.format("Error launching online PDF. urlString =%s, theContext = %s. Error message = %s", pdfFilePath, context, e.getLocalizedMessage()));
                // An unparseable path is only logged and nothing is launched.
                return;
            }
        }
        launchPDFIntent(theContext, intent);
    }

    public void launchURLIntent(Context theContext, String urlString) {

        Intent launchUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        launchUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any url goes through the PDF launcher, so a missing handler shows the no-PDF-viewer
        // dialog here too.
        launchPDFIntent(theContext, launchUrlIntent);
    }

    private void launchPDFIntent(final Context theContext, Intent intent) {
        try {
            theContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CCLogger.warn(TAG, "openPdfUrl", String.format("Error launching PDF file. theContext = %s. Error message = %s", theContext, e.getLocalizedMessage()));

            AlertDialog.Builder noAppDialog = new AlertDialog.Builder(theContext);
            noAppDialog.setTitle(R.string.universal_no_pdf_viewer_alert_title);
            noAppDialog.setMessage(R.string.universal_no_pdf_viewer_alert_message);
            noAppDialog.setPositiveButton(R.string.universal_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent showPdfViewerIntent = new Intent(
                            Intent.ACTION_VIEW);
                    // If no app handles this store search, the failure is only logged.
                    showPdfViewerIntent.setData(Uri
                            .parse("market://search?q=pdf&c=apps"));
                    try {
                        theContext.startActivity(showPdfViewerIntent);
                    } catch (ActivityNotFoundException exception) {
                        CCLogger.warn(TAG, "error suggest an pdf app on market due to market not installed");
                    }
                }
            });
            noAppDialog.setNegativeButton(R.string.universal_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            noAppDialog.create().show();
        }
    }
}

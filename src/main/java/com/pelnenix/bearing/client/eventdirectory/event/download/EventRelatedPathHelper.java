/*
 * Builds the file paths and URLs used while downloading an event. Temporary archive paths join
 * FileManager's temp directory with the event oid, and each has a variant ending in "-download"
 * for a file still in progress. Download URLs are read from the event JSON's "asset_packages"
 * object under the key returned by BucketUtil.getServerAssetPostfix(). Local theme and icon-pack
 * folders are derived by cutting a segment out of those URLs. The bundled paths are relative, and
 * database destinations come from DatabaseHelper.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRelatedPathHelper {

    /** Log tag */
    private static final String TAG = "EventRelatedPathHelper";


    /**
     * The temp path is joined to the oid with no separator added, so it must end with one. For
     * example, "/tmp/" and oid "e1" give "/tmp/e1-assets.zip".
     */
    public static String getAssetArchiveTempPath(@NonNull String eventOid) {
        return String.format("%s%s-assets.zip", FileManager.getTempAbsolutePath(), eventOid);
    }

    public static String getAllEventThemesArchiveTempPath(@NonNull String eventOid) {
        return String.format("%s%s-all-event-themes.zip", FileManager.getTempAbsolutePath(), eventOid);
    }

    public static String getAllIconPacksArchiveTempPath(@NonNull String eventOid) {
        return String.format("%s%s-all-icon-packs.zip", FileManager.getTempAbsolutePath(), eventOid);
    }

    public static String getDatabaseArchiveTempPath(@NonNull String eventOid){
        return String.format("%s%s.zip", FileManager.getTempAbsolutePath(), eventOid);
    }

    /**
     * The suffix goes after ".zip", so "/tmp/e1-assets.zip" becomes "/tmp/e1-assets.zip-download"
     * and a partly downloaded file never has the final archive name.
     */
    public static String getAssetArchiveTempPathWhileDownloading(@NonNull String eventOid){
        return getAssetArchiveTempPath(eventOid) + "-download";
    }

    public static String getAllEventThemesArchiveTempPathWhileDownloading(@NonNull String eventOid){
        return getAllEventThemesArchiveTempPath(eventOid) + "-download";
    }

    public static String getAllIconPacksArchiveTempPathWhileDownloading(@NonNull String eventOid){
        return getAllIconPacksArchiveTempPath(eventOid) + "-download";
    }

    public static String getDatabaseArchiveTempPathWhileDownloading(@NonNull String eventOid){
        return getDatabaseArchiveTempPath(eventOid) + "-download";
    }

    /**
     * Returns null when there is no URL or when either the fixed marker or the postfix is missing
     * from it. Otherwise it takes the text from the first marker up to, but not including, the
     * first postfix. For example, with marker M and postfix P, "h/M/t1/P.zip" gives "M/t1/", which
     * is placed under storage + "/assets/" + bucket dir.
     */
    public static String getAllEventThemesAbsolutePath(@NonNull JSONObject eventJSON) {
        String url = getAllEventThemesDownloadUrl(eventJSON);
        if (url == null) {
            return null;
        }

        int start = url.indexOf("theme-assets_crowdc");
        int end = url.indexOf(BucketUtil.getServerAssetPostfix());

        String subString = "";
        if (start >= 0 && end >= 0) {
            subString = url.substring(start, end);

            return FileManager.getAppAbsoluteStoragePath() + "/assets/" + BucketUtil.getResourceBucketDir() + "/" + subString;
        }
        return null;
    }

    /**
     * Builds the local folder the same way as getAllEventThemesAbsolutePath, but from the
     * icon-pack URL.
     */
    public static String getAllIconPacksAbsolutePath(@NonNull JSONObject eventJSON) {
        String url = getAllIconPacksDownloadUrl(eventJSON);
        if (url == null) {
            return null;
        }

        int start = url.indexOf("theme-assets_crowdc");
        int end = url.indexOf(BucketUtil.getServerAssetPostfix());

        String subString = "";
        if (start >= 0 && end >= 0) {
            subString = url.substring(start, end);

            return FileManager.getAppAbsoluteStoragePath() + "/assets/" + BucketUtil.getResourceBucketDir() + "/" + subString;
        }
        return null;
    }

    /**
     * optString returns the value as text whether "asset_packages" holds a nested object or a JSON
     * string, and the text is then parsed again. A missing key gives "", which fails to parse, so
     * the error is logged and null is returned.
     */
    private static JSONObject getAssetPackages(@NonNull JSONObject eventJSON) {
        try {
            return new JSONObject(eventJSON.optString("asset_packages"));
        } catch (JSONException e) {
            CCLogger.error(TAG, "getAssetPackages", "failed to parse to JSONObject", e);
            return null;
        }
    }

    /**
     * Returns null when the packages can't be read, when there is no entry for the postfix, or
     * when the URL key is absent or JSON null, since isNull is true in both cases.
     */
    public static String getAllEventThemesDownloadUrl(@NonNull JSONObject eventJSON) {
        JSONObject assets = getAssetPackages(eventJSON);
        if (assets == null) {
            return null;
        } else {
            try {
                JSONObject iPhone3xGraphics = assets.getJSONObject(BucketUtil.getServerAssetPostfix());
                String url = null;
                return (!iPhone3xGraphics.isNull("all_event_themes_graphics_url") ? iPhone3xGraphics.getString("all_event_themes_graphics_url") : url);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /**
     * Same lookup as getAllEventThemesDownloadUrl, but for the icon-pack key.
     */
    public static String getAllIconPacksDownloadUrl(@NonNull JSONObject eventJSON) {
        JSONObject assets = getAssetPackages(eventJSON);
        if (assets == null) {
            return null;
        } else {
            try {
                JSONObject retinaGraphics = assets.getJSONObject(BucketUtil.getServerAssetPostfix());
                String url = null;
                return !retinaGraphics.isNull("all_icon_packs_graphics_url") ? retinaGraphics.optString("all_icon_packs_graphics_url") : url;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /**
     * Same lookup, but for the "url" key of the asset archive.
     */
    public static String getAssetDownloadUrl(@NonNull JSONObject eventJSON) {
        JSONObject assets = getAssetPackages(eventJSON);
        if (assets == null) {
            return null;
        } else {
            try {
                JSONObject retinaGraphics = assets.getJSONObject(BucketUtil.getServerAssetPostfix());
                String url = null;
                return (!retinaGraphics.isNull("url") ? retinaGraphics.getString("url") : url);
            } catch (JSONException e) {
                return null;
            }
        }
    }


    /**
     * The asset path is joined directly to "events/", so it must end with a separator.
     */
    public static String getEventFolder(@NonNull String eventOid){
        return FileManager.getAssetAbsolutePath() + "events/" + eventOid;
    }

    /**
     * Relative path such as "databases/e1.zip", with no storage root, unlike the temp paths above.
     */
    public static String getBundledDatabase(@NonNull String eventOid){
        return String.format("%s/%s.zip", "databases", eventOid);
    }

    /**
     * For example, "events/e1/e1-assets-P.zip" for postfix P.
     */
    public static String getBundledAssets(@NonNull String eventOid){
        return String.format("events/%s/%s-assets-%s.zip", eventOid, eventOid, BucketUtil.getServerAssetPostfix());
    }

    public static String getDatabaseDestinationFolder(@NonNull String eventOid){
        return DatabaseHelper.getEventDBDirForOid(eventOid);
    }

    /**
     * Filename of the event's sqlite3 database.
     * @param eventOid Id of the event.
     */
    public static String getDatabaseDestinationFilename(@NonNull String eventOid){
        return eventOid + ".sqlite3";
    }
}

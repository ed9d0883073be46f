package com.pelnenix.bearing.client.navigation;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

public enum NavigationType {
    /**
     * typeForUrl never returns CLICK; isClickUrl checks for it separately.
     */
    ACTIVITY, FRAGMENT, MAP_DETAIL, IMAGE_MAP_DETAIL, WEB, TEL, PDF, EMAIL, SURVEY, CLICK, INVALID;

    /**
     * Given a URL, determine if we can handle this URL internally,
     * or if we should fire an intent off to the OS to handle the URL.
     *
     * @param url The well formatted URL to check
     * @return A NavigationType whose value indicates whether the specified URL requires a dialer,
     * PDF viewer, browser, Activity, Fragment or an Intent to be handled.
     */
    @NonNull
    public static NavigationType typeForUrl(@NonNull String url) {

        // Check order matters. tel comes first, http(s) before nx, and nx urls that match no nx
        // check fall through to mailto and then INVALID.
        if (isDialer(url)) {
            return TEL;
        } else if (NavigationType.isWebUrl(url)) {

            if (isPDF(url)) {
                return PDF;
            }

            return WEB;
        } else if (isNXUrl(url)) {
            // The image-map check runs before the map check and always clears
            // IntentBuilder.location, so every nx url resets it.
            if (NavigationType.isImageMapDetailUrl(url)) {
                return IMAGE_MAP_DETAIL;
            } else if (NavigationType.isMapDetailUrl(url)) {
                return MAP_DETAIL;
            } else if (NavigationType.isSurveyUrl(url)) {
                return SURVEY;
            } else if (UrlMap.getInstance().isController(url)) {
                return ACTIVITY;
            } else if (UrlMap.getInstance().isFragment(url)) {
                return FRAGMENT;
            }
        }
        if (isEmail(url)) {
            return EMAIL;
        }

        return INVALID;
    }

    private static boolean isImageMapDetailUrl(@NonNull final String url) {
        //resets state of location object to null.
        IntentBuilder.location = null;
        // IntentBuilder.location is set only when this returns true. It must be read right after
        // typeForUrl, before the next call clears it.
        if (!url.startsWith("nx://detail")) {
            return false;
        }
        // Get map details
        Uri uri = Uri.parse(url);
        String tableName = uri.getQueryParameter("tableName");
        String oid = uri.getQueryParameter("oid");
        if (tableName != null && tableName.equals("locations")) {
            // These are database lookups on the calling thread.
            Location location = Location.findFirstByOid(Location.class, oid);
            if (location != null) {
                Map map = Map.findFirstByOid(Map.class, location.getMapOid());
                if (map != null && (Map.MapType.IMAGE.toString().equalsIgnoreCase(map.getMapType()))) {
                    IntentBuilder.location = location;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isMapDetailUrl(@NonNull String url) {
        return isNXUrl(url) && url.startsWith("nx://detail") && Uri.parse(url).getQueryParameter("tableName") != null
                && Uri.parse(url).getQueryParameter("tableName").equals("maps");
    }

    private static boolean isSurveyUrl(String url) {
        return isNXUrl(url) && url.startsWith("nx://detail") && Uri.parse(url).getQueryParameter("tableName") != null
                && Uri.parse(url).getQueryParameter("tableName").equals("surveys");
    }

    private static boolean isPDF(String url) {
        return isWebUrl(url) && (url.endsWith(".pdf") || url.contains(".pdf?"));
    }

    private static boolean isDialer(String url) {
        return url.startsWith("tel:");
    }

    public static boolean isWebUrl(String url) {
        if(TextUtils.isEmpty(url))
            return false;
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    private static boolean isEmail(String url) {
        return url.startsWith("mailto:");
    }

    public static boolean isNXUrl(String url) {
        return url.matches("nx.*:.*");
    }

    public static boolean isClickUrl(String url){
        return !TextUtils.isEmpty(url) && isNXUrl(url) && url.startsWith("nx://click");
    }

    /**
     * Given a custom scheme uri determines if the host has the same authority than the one specified
     * @param url                Url to be verified.
     * @param authority          Authority to be verified.
     * @return True if the authority matches the one specified. False in case of a different authority or not a custom scheme uri.
     */
    public static boolean isSameAuthorityUrl(@NonNull final String url, @NonNull final String authority){
        if(!NavigationType.isNXUrl(url))
            return false;
        final Uri uri = Uri.parse(url);
        return uri.getAuthority() != null && uri.getAuthority().equals(Uri.parse(authority).getAuthority());
    }
}

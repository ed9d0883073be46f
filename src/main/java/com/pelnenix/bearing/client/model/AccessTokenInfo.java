package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's access token as the login returns it and the app stores it (app setting {@code tokenInfo}, or a user
 * profile's access_token for event-level users): JSON with {@code accessToken}, {@code accessTokenExpiry},
 * {@code refreshToken}, {@code refreshTokenExpiry}, {@code refreshUrl}, {@code ident} and {@code limitedTo} (the
 * event oid an event-level token is limited to). Snake-case keys are read as well. Expiries are epoch times,
 * in milliseconds or seconds.
 */
public class AccessTokenInfo {

    private static final String TAG = "AccessTokenInfo";

    private static final String ACCESS_TOKEN = "accessToken";
    private static final String ACCESS_TOKEN_EXPIRY = "accessTokenExpiry";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String REFRESH_TOKEN_EXPIRY = "refreshTokenExpiry";
    private static final String REFRESH_URL = "refreshUrl";
    private static final String IDENT = "ident";
    private static final String LIMITED_TO = "limitedTo";
    private static final String WEB_VIEW_ACCESS_TOKEN_EXPIRY = "webViewAccessTokenExpiry";

    /** A token is treated as expired this long before its expiry, so that it is refreshed in time. */
    private static final long EXPIRY_MARGIN_MILLIS = 60_000L;
    /** Epoch values below this are seconds (this is 1973 in milliseconds). */
    private static final long SECONDS_LIMIT = 100_000_000_000L;

    private final JSONObject json;

    /** @throws JSONException if the string is not a JSON object (a profile without a token has none: null) */
    public AccessTokenInfo(String json) throws JSONException {
        this(new JSONObject(json == null ? "" : json));
    }

    public AccessTokenInfo(@NonNull JSONObject json) {
        this.json = json;
    }

    @Nullable
    private String getString(String key) {
        String value = json.optString(key, null);
        if (value == null) {
            value = json.optString(snakeCase(key), null);
        }
        return TextUtils.isEmpty(value) || "null".equals(value) ? null : value;
    }

    private long getTime(String key) {
        long value = json.optLong(key, json.optLong(snakeCase(key), 0L));
        return value > 0 && value < SECONDS_LIMIT ? value * 1000L : value;
    }

    private void put(String key, @Nullable Object value) {
        try {
            json.remove(snakeCase(key));
            json.put(key, value);
        } catch (JSONException e) {
            CCLogger.error(TAG, "put", "can't set " + key, e);
        }
    }

    private static String snakeCase(String key) {
        return key.replaceAll("([A-Z])", "_$1").toLowerCase(java.util.Locale.US);
    }

    private static boolean isPast(long expiry) {
        return expiry > 0 && System.currentTimeMillis() >= expiry - EXPIRY_MARGIN_MILLIS;
    }

    @Nullable
    public String getAccessToken() {
        return getString(ACCESS_TOKEN);
    }

    public void setAccessToken(@Nullable String accessToken) {
        put(ACCESS_TOKEN, accessToken);
    }

    /** @return when the access token expires (epoch millis), 0 if unknown */
    public long getAccessTokenExpiry() {
        return getTime(ACCESS_TOKEN_EXPIRY);
    }

    public void setAccessTokenExpiry(long accessTokenExpiry) {
        put(ACCESS_TOKEN_EXPIRY, accessTokenExpiry);
    }

    /** Sets when the token handed to web views expires (epoch millis or seconds). */
    public void setWebViewAcessTokenExpiry(long webViewAccessTokenExpiry) {
        put(WEB_VIEW_ACCESS_TOKEN_EXPIRY, webViewAccessTokenExpiry);
    }

    /** @return the refresh token, empty if there is none */
    @NonNull
    public String getRefreshToken() {
        String refreshToken = getString(REFRESH_TOKEN);
        return refreshToken == null ? "" : refreshToken;
    }

    /** @return the URL to POST the refresh token to, empty if there is none */
    @NonNull
    public String getRefreshUrl() {
        String refreshUrl = getString(REFRESH_URL);
        return refreshUrl == null ? "" : refreshUrl;
    }

    @Nullable
    public String getIdent() {
        return getString(IDENT);
    }

    /** @return the oid of the event the token is limited to, null for an app-level token */
    @Nullable
    public String getLimitedTo() {
        return getString(LIMITED_TO);
    }

    public void setLimitedTo(@Nullable String eventOid) {
        put(LIMITED_TO, eventOid);
    }

    /** @return whether the token belongs to an event-level user (is limited to one event) */
    public boolean isEventLevelUser() {
        return getLimitedTo() != null;
    }

    public boolean isAccessTokenExpired() {
        return isPast(getAccessTokenExpiry());
    }

    public boolean isRefreshTokenExpired() {
        return isPast(getTime(REFRESH_TOKEN_EXPIRY));
    }

    public boolean isWebViewAcessTokenExpired() {
        return isPast(getTime(WEB_VIEW_ACCESS_TOKEN_EXPIRY));
    }

    /**
     * @return milliseconds until the access token or the web view token is due for refresh (0 if one is due now,
     * Long.MAX_VALUE if neither expires)
     */
    public long getNextRefreshTime() {
        long next = Long.MAX_VALUE;
        for (long expiry : new long[]{getAccessTokenExpiry(), getTime(WEB_VIEW_ACCESS_TOKEN_EXPIRY)}) {
            if (expiry > 0) {
                next = Math.min(next, Math.max(0L, expiry - EXPIRY_MARGIN_MILLIS - System.currentTimeMillis()));
            }
        }
        return next;
    }

    /** @return the token as JSON, the form it is stored in */
    @NonNull
    @Override
    public String toString() {
        return json.toString();
    }
}

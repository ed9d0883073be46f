package com.pelnenix.bearing.client.global.service;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;

/**
 * Builds the URLs of the web services (from a {@link UrlType}) and internal {@code nx://} URLs.
 * <p>
 * A {@link UrlType}'s template is a host tag ({@code <v3>}, {@code <game>}, ... see {@link HostProvider}) plus a
 * path; the tag is resolved by the current data center's {@link HostProvider}. {@code {eventOid}} in a template
 * is the selected event's oid, or the one given to {@link #CompassUriBuilder(UrlType, String)}. Callers append
 * the rest of the path (an item's oid, ...) and the query. A URL that needs an event oid when there is none is
 * empty: {@link #toString()} returns {@code ""} and {@link #build()} {@link Uri#EMPTY}.
 */
public class CompassUriBuilder {

    private static final String EVENT_OID = "{eventOid}";

    /** Web-service URL templates; a comment shows what callers append. */
    public enum UrlType {
        V3_ANALYTICS("<analytics>/api/facts"),
        // + [/<item oid>]
        V3_CHECKIN_URL("<v3>/api/events/{eventOid}/checkins"),
        // + /<comment oid>/flag
        V3_COMMENTS_URL("<v3>/api/events/{eventOid}/comments"),
        V3_CHECK_CREDENTIALS("<v3>/api/events/{eventOid}/credentials"),
        // {eventOid} = the oid given to the constructor (the event being logged in to)
        V3_LOGIN("<v3>/api/events/{eventOid}/tokens"),
        // + [/<channel name>]
        V3_MESSAGING_CHANNELS("<chat>/api/events/{eventOid}/messaging/channels"),
        V3_MESSAGING_PING("<chat>/api/events/{eventOid}/messaging/ping"),
        V3_MESSAGING_SUBSCRIBE("<chat>/api/events/{eventOid}/messaging/subscribe"),
        // {eventOid} = the oid given to the constructor (the event is not selected yet)
        V3_CHECK_EVENT_ACCESS("<v3>/api/events/{eventOid}/access"),
        // + /<contact oid>
        V3_CONTACT_SHARING_ACCEPT_URL("<v3>/api/events/{eventOid}/contact_shares/accept"),
        // + /<contact oid>
        V3_CONTACT_SHARING_IGNORE_URL("<v3>/api/events/{eventOid}/contact_shares/ignore"),
        V3_CONTACT_SHARING_LIST_RECIEVED_ALL_URL("<v3>/api/events/{eventOid}/contact_shares/received"),
        V3_CONTACT_SHARING_LIST_SHARED_URL("<v3>/api/events/{eventOid}/contact_shares/shared"),
        // + /<attendee contact id>
        V3_CONTACT_SHARING_SHARE_CONTACT_URL("<v3>/api/events/{eventOid}/contact_shares/share"),
        // + /<event oid>?timeframe=timeline
        V3_EVENT_FETCH_URL("<v3>/api/events"),
        V3_EVENT_THEME("<v3>/api/events/{eventOid}/theme"),
        // + [/<post oid>[/flag | /comments]]
        V3_FEED_ITEMS_URL("<v3>/api/events/{eventOid}/feed_items"),
        // + /<session oid>
        V3_GALLERY_URL("<v3>/api/events/{eventOid}/galleries"),
        // + /players[/<uuid>[/actions]], /leaderboard
        V3_GAME("<game>/api/events/{eventOid}"),
        // + /<session oid>
        V3_LIVE_QA_STATE("<questions>/api/events/{eventOid}/live_qa_states"),
        // + /<item oid>/schedule_item_invitees[/<invitee oid>]
        V3_MY_SCHEDULE_ADD_INVITEE_URL("<v3>/api/events/{eventOid}/schedule_items"),
        V3_MY_SCHEDULE_ADD_ITEM_URL("<v3>/api/events/{eventOid}/schedule_items"),
        // + /<item oid>
        V3_MY_SCHEDULE_DELETE_ITEM_URL("<v3>/api/events/{eventOid}/schedule_items"),
        // + /<item oid>
        V3_MY_SCHEDULE_UPDATE_ITEM_URL("<v3>/api/events/{eventOid}/schedule_items"),
        // + [/<item oid>]
        V3_NOTES_URL("<v3>/api/events/{eventOid}/notes"),
        V3_OAUTH_USER_FETCH_URL("<v3>/api/events/{eventOid}/user"),
        V3_ONLINE_EVENT_GUIDE("<oeg>/events/{eventOid}"),
        // + [/<item oid>]
        V3_PHOTO_UPLOAD_URL("<v3>/api/events/{eventOid}/photos"),
        // + [/<apid>]?resource_oid=&resource_type=&format=...
        V3_PUSH_NOTIFICATIONS("<v3>/api/push_notifications"),
        V3_RATING_URL("<v3>/api/events/{eventOid}/ratings"),
        // + /<schedule item oid>
        V3_SESSION_UNREGISTRATION_URL("<v3>/api/events/{eventOid}/session_registrations"),
        // + [/<item oid>]
        V3_SHARES_URL("<v3>/api/events/{eventOid}/shares"),
        // + ?tables=&since=
        V3_SYNC_DELETED("<v3>/api/events/{eventOid}/sync/deleted"),
        // + ?tables=&since=
        V3_SYNC_NEW_UPDATED("<v3>/api/events/{eventOid}/sync/changes"),
        V3_USER_AVATAR_URL("<v3>/api/events/{eventOid}/user/avatar");

        private final String template;

        UrlType(String template) {
            this.template = template;
        }
    }

    // The static helpers' templates
    private static final String SURVEY_RESPONDENT_TEMPLATE = "<polling>/api/events/{eventOid}/respondents";
    private static final String OEG_DETAIL_PAGE_TEMPLATE = "<oeg>/events/{eventOid}/{tableName}/{oid}";
    private static final String SOCIAL_SHARE_TEMPLATE = "<oeg>/events/{eventOid}/shares/{compoundOid}";

    /** Null when the URL could not be made (no event oid for a template that needs one). */
    @Nullable
    private final Uri.Builder builder;

    /** An empty URL, e.g. for {@code encodedPath("nx://detail")}. */
    public CompassUriBuilder() {
        builder = new Uri.Builder();
    }

    /**
     * @param url A complete URL, or a template starting with a host tag.
     */
    public CompassUriBuilder(@Nullable String url) {
        builder = TextUtils.isEmpty(url) ? new Uri.Builder() : Uri.parse(substituteHost(url)).buildUpon();
    }

    /**
     * @param url   A complete URL, or a template starting with a host tag.
     * @param since Added as query parameter {@code since}.
     */
    public CompassUriBuilder(@Nullable String url, @NonNull Date since) {
        this(url);
        appendQueryParameter("since", DateUtility.formatDatetimeForRESTURL(since));
    }

    public CompassUriBuilder(@NonNull UrlType urlType) {
        this(urlType, Event.getSelectedEventOid());
    }

    /**
     * @param eventOid The event the URL is for (instead of the selected event).
     */
    public CompassUriBuilder(@NonNull UrlType urlType, @Nullable String eventOid) {
        String url = expand(urlType.template, eventOid);
        builder = url == null ? null : Uri.parse(url).buildUpon();
    }

    /**
     * A sync URL of the selected event.
     *
     * @param tableNames Added as query parameter {@code tables}.
     * @param since      Added as query parameter {@code since}.
     */
    public CompassUriBuilder(@NonNull UrlType urlType, @Nullable String tableNames, @NonNull Date since) {
        this(urlType);
        appendQueryParameter("tables", tableNames);
        appendQueryParameter("since", DateUtility.formatDatetimeForRESTURL(since));
    }

    public CompassUriBuilder encodedPath(String path) {
        if (builder != null) {
            builder.encodedPath(path);
        }
        return this;
    }

    /** Same as {@link #encodedPath(String)} (the name one caller uses). */
    public CompassUriBuilder _encodedPath(String path) {
        return encodedPath(path);
    }

    public CompassUriBuilder appendPath(String segment) {
        if (builder != null) {
            builder.appendPath(segment);
        }
        return this;
    }

    public CompassUriBuilder appendEncodedPath(String segment) {
        if (builder != null) {
            builder.appendEncodedPath(segment);
        }
        return this;
    }

    public CompassUriBuilder appendQueryParameter(String key, String value) {
        if (builder != null) {
            builder.appendQueryParameter(key, value);
        }
        return this;
    }

    @NonNull
    public Uri build() {
        return builder == null ? Uri.EMPTY : builder.build();
    }

    @NonNull
    @Override
    public String toString() {
        return builder == null ? "" : builder.build().toString();
    }

    public static String getAppOid() {
        return ApplicationDelegate.getAppOid();
    }

    /**
     * @return the URL where the event's survey respondent token is requested (POST) or renewed (PUT), or ""
     */
    @NonNull
    public static String getSurveyRespondentUrl(@Nullable String eventOid) {
        String url = expand(SURVEY_RESPONDENT_TEMPLATE, eventOid);
        return url == null ? "" : url;
    }

    /**
     * @return the web page of a record of the selected event in the online event guide, or ""
     */
    @NonNull
    public static String buildOEGDetailPageUrl(@Nullable String tableName, @Nullable String oid) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(oid)) {
            return "";
        }
        String url = expand(OEG_DETAIL_PAGE_TEMPLATE
                .replace("{tableName}", Uri.encode(tableName))
                .replace("{oid}", Uri.encode(oid)), Event.getSelectedEventOid());
        return url == null ? "" : url;
    }

    /**
     * @return the public web page of a post of the selected event's activity feed, or ""
     */
    @NonNull
    public static String getSocialShareUrl(@Nullable String compoundOid) {
        if (TextUtils.isEmpty(compoundOid)) {
            return "";
        }
        String url = expand(SOCIAL_SHARE_TEMPLATE.replace("{compoundOid}", Uri.encode(compoundOid)),
                Event.getSelectedEventOid());
        return url == null ? "" : url;
    }

    /**
     * @return the template with the event oid and the host filled in, or null when it needs an event oid and
     * there is none
     */
    @Nullable
    private static String expand(@NonNull String template, @Nullable String eventOid) {
        if (template.contains(EVENT_OID)) {
            if (TextUtils.isEmpty(eventOid)) {
                return null;
            }
            template = template.replace(EVENT_OID, Uri.encode(eventOid));
        }
        return substituteHost(template);
    }

    @NonNull
    private static String substituteHost(@NonNull String url) {
        if (!url.startsWith("<")) {
            return url;
        }
        HostProvider provider = HostProviderManager.getProvider();
        if (provider == null) {
            // the current data center has no provider of its own
            provider = new StaticHostProvider();
        }
        return provider.substituteHost(url);
    }
}

/*
 * Enumerates the fixed string values attached to tracked analytics parameters, grouped by constant
 * prefix per feature; each constant stores its wire text, and toString returns that text rather
 * than the constant name.
 */
package com.pelnenix.util.analytics;

public enum TrackedParameterValue {
    TRUE("true"),
    FALSE("false"),
    AUTH_ACTION_SIGN_UP("sign_up"),
    AUTH_ACTION_SIGN_IN("sign_in"),
    AUTH_ACTION_IGNORE("ignore"),
    AUTH_ACTION_LOGOUT("log_out"),
    AUTH_PROVIDER_FACEBOOK("facebook"),
    AUTH_PROVIDER_TWITTER("twitter"),
    AUTH_PROVIDER_LINKEDIN("linkedin"),
    AUTH_PROVIDER_GOOGLE_PLUS("google_plus"),
    AUTH_PROVIDER_PELNENIX("pelnenix"),
    /**
     * Two constants share this line; PROFILE_VISIBILITY_PUBLIC emits "public", the same text as
     * EVENT_PRIVACY_LEVEL_PUBLIC, so a receiver that sees only the string cannot tell them apart.
     */
    AUTH_PROVIDER_EMAIL("email"), PROFILE_VISIBILITY_PUBLIC("public"),
    PROFILE_VISIBILITY_PRIVATE("private"),
    EVENT_DATA_EXPORT_TYPE_NOTES("notes"),
    EVENT_DATA_EXPORT_TYPE_CALENDAR("calendar"),
    EVENT_DATA_EXPORT_TYPE_CONTACTS("contacts"),
    EVENT_SOCIAL_ACTION_SHARE("share"),
    EVENT_SOCIAL_ACTION_CONNECT("connect"),
    SOCIAL_SHARE_PHOTO("photo"),
    EVENT_EXTRAS("event_extras"),
    EVENT_SCHEDULE_ITEM_TYPE_APPOINTMENT("appointment"),
    EVENT_SCHEDULE_ITEM_TYPE_PERSONAL("personal"),
    EVENT_SCHEDULE_ITEM_TYPE_ENTITY("entity"),
    EVENT_SCHEDULE_ITEM_REASON_EXPIRED("expired"),
    EVENT_SCHEDULE_ITEM_REASON_GENERIC("generic"),
    EVENT_SCHEDULE_ITEM_ACTION_CREATED("created"),
    EVENT_SCHEDULE_ITEM_ACTION_ACCEPTED("accepted"),
    EVENT_SCHEDULE_ITEM_ACTION_DECLINED("declined"),
    EVENT_SCHEDULE_ITEM_ACTION_CANCELED("canceled"),
    QR_SCAN_TYPE_MECARD("mecard"),
    QR_SCAN_TYPE_WEB("web"),
    QR_SCAN_TYPE_NXURL("nxurl"),
    QR_SCAN_TYPE_UNRECOGNIZED("unrecognized"),
    EVENT_SURVEY_ACTION_OPEN("open"),
    LAYOUT_TABLET("tablet"),
    LAYOUT_MOBILE("mobile"),
    LEAD_ACTION_SCANNED("scanned"),
    /**
     * Emits "created", identical to EVENT_SCHEDULE_ITEM_ACTION_CREATED, so the text alone does not
     * identify which constant produced it.
     */
    EVENT_REMINDER_SET_ACTION_CREATED("created"),
    EVENT_REMINDER_SET_ACTION_REMOVED("removed"),
    ALERT_TAPPED_ACTION("tapped"),
    ALERT_DISMISSED_ACTION("dismissed"),
    ALERT_POLL("poll"),
    ALERT_SURVEY("survey"),
    ALERT_SIMPLE("simple"),
    ALERT_BEACON("beacon"), ALERT_MESSAGING("messaging"),
    LIVE_QA_USER_TYPE_ATTENDEE("attendee"),
    LIVE_QA_USER_TYPE_MODERATOR("moderator"),
    /**
     * Unlike most values, this text and several below contain a space instead of an underscore,
     * such as "tap refresh".
     */
    LIVE_QA_ACTION_TAP_TO_REFRESH("tap refresh"),
    LIVE_QA_ACTION_PULL_TO_REFRESH("pull refresh"),
    LIVE_QA_ACTION_SUBMITTED("submitted"),
    EVENT_PRIVACY_LEVEL_HIDDEN("hidden"),
    EVENT_PRIVACY_LEVEL_LOCKED("password protected"),
    EVENT_PRIVACY_LEVEL_PUBLIC("public"),
    EVENT_ACTION_DOWNLOAD("download"),
    EVENT_ACTION_CANCEL("cancel"),
    EVENT_ACTION_REMOVE("remove"),
    EVENT_ACTION_DELETE("delete"),
    EVENT_ACTION_OPEN("open"),
    EVENT_FILTER_APPLIED_BOOKMARKED("bookmark"),
    EVENT_FILTER_APPLIED_SPEAKER("speaker"),
    EVENT_FILTER_APPLIED_TRACK("track"),
    EVENT_FILTER_APPLIED_TAG("tag"),
    PROFILE_DISMISSED_ACTION("dismissed"),
    ALL_PROFILE_TYPE("all profile"),
    LOGIN_PROMPT("login prompt");

    /**
     * Holds the wire text passed in by each constant declaration; it is set once in the
     * constructor.
     */
    private String parameter;

    private TrackedParameterValue(String parameter) {
        this.parameter = parameter;
    }

    /**
     * Returns the wire text, so string concatenation or String.valueOf gives "log_out" for
     * AUTH_ACTION_LOGOUT, while name() still gives the constant name and valueOf(String) still
     * expects that name.
     */
    @Override
    public String toString() {
        return parameter;
    }
}

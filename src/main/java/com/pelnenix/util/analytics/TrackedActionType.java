/*
 * Lists the tracked action kinds, each paired with the action string that toString returns instead
 * of the constant name. Putting a constant into string concatenation or String.valueOf therefore
 * gives its tracked string, for example "app_page_viewed".
 */
package com.pelnenix.util.analytics;

public enum TrackedActionType {
	APP_SESSION_STARTED("app_session_started"),
	APP_SESSION_ENDED("app_session_ended"),
	APP_PAGE_VIEWED("app_page_viewed"),
	ACCOUNT_AUTH("account_auth"),
	ACCOUNT_PRIVACY_SETTINGS("account_privacy_settings"),
	EVENT_DOWNLOADED("event_downloaded"),
	EVENT_REMOVED("event_removed"),
	EVENT_SESSION_STARTED("event_session_started"),
	EVENT_SESSION_ENDED("event_session_ended"),
	EVENT_ITEM_SELECTED("event_item_selected"),
	EVENT_EXTRAS_OPENED("event_extras_opened"),
	EVENT_TWITTER_TWEETS("event_twitter_tweets"),
	EVENT_MY_SCHEDULE_VIEWED("event_my_schedule_viewed"),
	EVENT_COMPASS_VIEWED("event_compass_viewed"),
	EVENT_PAGE_VIEWED("event_page_viewed"),
	EVENT_BANNER_TAPPED("event_banner_tapped"),
	EVENT_NOTE_TAKEN("event_note_taken"),
	EVENT_BOOKMARK_CREATED("event_bookmark_created"),
	EVENT_REMINDER_SET("event_reminder_set"),
	EVENT_PHOTO_TAKEN("event_photo_taken"),
	EVENT_PHOTO_VIEWED("event_photo_viewed"),
	EVENT_RATING_TAPPED("event_rating_tapped"),
	EVENT_LOCATION_NAVIGATED("event_location_navigated"),
	EVENT_CHECKED_IN("event_checked_in"),
	EVENT_TAG_TAPPED("event_tag_tapped"),
	EVENT_ATTACHMENT_VIEWED("event_attachment_viewed"),
	EVENT_EXTERNAL_LINK_VIEWED("event_external_link_viewed"),
	EVENT_CONTACT_SHARED("event_contact_shared"),
	EVENT_CONTACT_ACCEPTED("event_contact_accepted"),
	EVENT_CONTACT_IGNORED("event_contact_ignored"),
	EVENT_CONTACT_REMOVED("event_contact_removed"),

	/**
	 * From here on, several strings break the snake_case pattern or differ from the constant name.
	 * "Event" and "Live QA Action" use capitals and spaces. SHARE_ITEM gives "event_share_item",
	 * and EVENT_PUSH_NOTIFICATION_VIEWED gives "event_push_viewed".
	 */
	EVENT("Event"),
	EVENT_PUSH_NOTIFICATION_VIEWED("event_push_viewed"),
	EVENT_MESSAGE_END("event_message_end"),
	EVENT_FILTER_APPLIED("event_filter_applied"),
	WEB_VIEW("web_view"),
	QR_SCAN("qr_scan"),
	EVENT_SOCIAL_ACTION("event_social_action"),
	SHARE_ITEM("event_share_item"),
	EVENT_BEACON_TRIGGERED("event_beacon_triggered"),
	EVENT_DATA_EXPORT("event_data_export"),
	EVENT_SCHEDULE_ITEM("event_schedule_item"),
	EVENT_SURVEY_ACTION("event_survey_action"),
	EVENT_LEAD_ACTION("event_lead_action"),
	EVENT_ALERT_ACTION("event_alert_action"),
	LIVE_QA_ACTION("Live QA Action"),
	SESSION_RESERVATION_ERROR("session_reservation_error"),
	EVENT_DIRECTORY_ACTION("Event Directory Action"),
	PROFILE_ACTION("Profile Action");

	/**
	 * Set once by the constructor and returned by toString.
	 */
	private String action;

	TrackedActionType(String action) {
		this.action = action;
	}

	/**
	 * Because toString is overridden, name() and valueOf still work with the constant name. For
	 * example, EVENT.name() is "EVENT" while EVENT.toString() is "Event", and valueOf("Event")
	 * throws.
	 */
	@Override
	public String toString() {
		return action;
	}
}

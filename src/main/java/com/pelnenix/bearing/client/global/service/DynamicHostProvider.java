/*
 * Fills the inherited tag-to-host map from a JSON object whose keys are the tags without angle
 * brackets, so a data center's hosts come from settings instead of bundled resources.
 */
package com.pelnenix.bearing.client.global.service;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A providers that provides fully dynamic url resolution capability, and therefore
 * can be used albeit not limited to support a multi-data center environment.
 *
 */
public class DynamicHostProvider extends HostProvider {

	private static final String TAG = DynamicHostProvider.class.getSimpleName();

	/**
	 * @param urlJson - JSON object from where the URL strings will be inherited.
	 */
	public DynamicHostProvider(JSONObject urlJson) {

		// Each key is the tag with its angle brackets removed by getJsonKey, so "<v3>" is read
		// from key "v3". getString throws at the first missing key and control jumps to the catch:
		// tags put before it stay mapped, and the rest stay absent, so substituteHost leaves those
		// tags in the URL unreplaced.
		try {
			this.urlMap.put(USA_HUB_TAG, urlJson.getString(this.getJsonKey(USA_HUB_TAG)));
			this.urlMap.put(EVENT_CENTER_TAG, urlJson.getString(this.getJsonKey(EVENT_CENTER_TAG)));
			this.urlMap.put(ACCOUNTS_HOST_TAG, urlJson.getString(this.getJsonKey(ACCOUNTS_HOST_TAG)));
			this.urlMap.put(EVENT_DIRECTORY_HOST_TAG, urlJson.getString(this.getJsonKey(EVENT_DIRECTORY_HOST_TAG)));
			this.urlMap.put(CHAT_HOST_TAG, urlJson.getString(this.getJsonKey(CHAT_HOST_TAG)));
			this.urlMap.put(AUTHENTICATION_HOST_TAG, urlJson.getString(this.getJsonKey(AUTHENTICATION_HOST_TAG)));
			this.urlMap.put(ONLINE_EVENT_GUIDE_HOST_TAG, urlJson.getString(this.getJsonKey(ONLINE_EVENT_GUIDE_HOST_TAG)));
			this.urlMap.put(ATTENDEE_DIRECTORY_HOST_TAG, urlJson.getString(this.getJsonKey(ATTENDEE_DIRECTORY_HOST_TAG)));
			this.urlMap.put(USER_PROFILE_HOST_TAG, urlJson.getString(this.getJsonKey(USER_PROFILE_HOST_TAG)));
			this.urlMap.put(LOGIN_HOST_TAG, urlJson.getString(this.getJsonKey(LOGIN_HOST_TAG)));
			this.urlMap.put(QNA_HOST_TAG, urlJson.getString(this.getJsonKey(QNA_HOST_TAG)));
			this.urlMap.put(POLLING_HOST_TAG, urlJson.getString(this.getJsonKey(POLLING_HOST_TAG)));
			this.urlMap.put(CLICK_HOST_TAG, urlJson.getString(this.getJsonKey(CLICK_HOST_TAG)));
			this.urlMap.put(VERSIONS_HOST_TAG, urlJson.getString(this.getJsonKey(VERSIONS_HOST_TAG)));
			this.urlMap.put(ANALYTICS_HOST_TAG, urlJson.getString(this.getJsonKey(ANALYTICS_HOST_TAG)));
			this.urlMap.put(GAME_HOST_TAG, urlJson.getString(this.getJsonKey(GAME_HOST_TAG)));
		} catch (JSONException e) {
			// The error is logged and not rethrown, so construction succeeds even when the map is
			// only partly filled.
			CCLogger.error(TAG, "DynamicHostProvider", "Error parsing Json", e);
		}
	}
}

package com.pelnenix.bearing.client.global.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Provides URL mapping capabilities for the different host/domains that
 * the application supports. For example:
 *  // HostProvider instance
 *  HostProvider host = //get a host instance ...
 *
 *  String url = host.substituteHost("<v3>/api/v2.0/event/1234/");
 *  // Now url starts with the event center host in place of "<v3>"
 * Using this class in a multi-data center setup (US and EU), has the advantage
 * of not having to pass the current user's data center location to the
 * different pieces of application.
 *
 */
public abstract class HostProvider {

	/**
	 * Literal markers searched for in URL strings and used as urlMap keys; getJsonKey derives the
	 * JSON key from each.
	 */
	protected static final String USA_HUB_TAG = "<hub>";
	protected static final String EVENT_CENTER_TAG = "<v3>";
	protected static final String ACCOUNTS_HOST_TAG = "<accounts>";
	protected static final String EVENT_DIRECTORY_HOST_TAG = "<directory>";
	protected static final String CHAT_HOST_TAG = "<chat>";
	protected static final String AUTHENTICATION_HOST_TAG = "<svc>";
	protected static final String ONLINE_EVENT_GUIDE_HOST_TAG = "<oeg>";
	protected static final String ATTENDEE_DIRECTORY_HOST_TAG = "<attendeedirectory>";
	protected static final String USER_PROFILE_HOST_TAG = "<profile>";
	protected static final String LOGIN_HOST_TAG = "<login>";
	protected static final String QNA_HOST_TAG = "<questions>";
	protected static final String POLLING_HOST_TAG = "<polling>";
	protected static final String CLICK_HOST_TAG = "<click>";
	protected static final String VERSIONS_HOST_TAG = "<versions>";
	protected static final String ANALYTICS_HOST_TAG = "<analytics>";
	protected static final String GAME_HOST_TAG = "<game>";

	@NonNull
    protected HashMap<String, String> urlMap = new HashMap<>();

	protected HostProvider(){}

	/**
	 * Using a URL string, it substitutes the marker for the corresponding host
	 * name (e.g. "<v3>" for the event center host).
	 * @param urlString - An URL string with markers (e.g. "<v3>/api/v2.0/event/1234/")
	 * @return - The URL string with the host name in place of the marker
	 */
	public String substituteHost(String urlString) {

		// Null or empty input, or a provider with no entries, is returned unchanged.
		if (TextUtils.isEmpty(urlString) || this.urlMap.isEmpty()) {
			return urlString;
		}

		// Retrieving the position of the TAG
		int posSt = urlString.indexOf("<");
		// The tag runs from the first '<' to the last '>', so only one marker per URL resolves.
		// "<v3>/a/<b>" yields the tag "<v3>/a/<b>", which matches no key, so the URL is unchanged.
		int posEnd = urlString.lastIndexOf(">");

		// Replacing the tag with the according host
		if (posSt != -1 && posEnd > posSt) {
			String tagName = urlString.substring(posSt, posEnd + 1);
			String hostName = this.urlMap.get(tagName);
			// An unknown tag, or a tag mapped to an empty host, leaves the URL as it was.
			if (!TextUtils.isEmpty(hostName)) {
				// replace() swaps every occurrence of the tag, not only the first.
				urlString = urlString.replace(tagName, hostName);
			}
		}
		return urlString;
	}

	/**
	 * Convenience method to strip out the '<>' characters from the given json key
	 * @param key: Json key to be processed
	 * @return String processed key
	 */
	protected String getJsonKey(final String key) {
		if (TextUtils.isEmpty(key)) {
			return key;
		}
		// e.g. "<attendeedirectory>" becomes "attendeedirectory".
		return key.replaceAll("[<>]", "");
	}
}

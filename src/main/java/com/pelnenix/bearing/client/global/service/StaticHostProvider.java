/*
 * Fills the tag-to-host map from bundled string resources, giving a provider that needs no JSON
 * settings; HostProviderManager uses it when a data center has no settings entry or no settings
 * exist.
 */
package com.pelnenix.bearing.client.global.service;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * A hard-coded implementation of a provider that resolves hosts from string
 * resources when no JSON URL mapping is available.
 *
 */
public class StaticHostProvider extends  HostProvider {
	{
		// This instance initializer runs after the superclass has created urlMap and before the
		// constructor body, so all sixteen tags declared in HostProvider are mapped by the time
		// the object is usable. The application context must already be available, and each value
		// is read once per instance.
		this.urlMap.put(USA_HUB_TAG, ApplicationDelegate.getContext().getString(R.string.cc_hub_basesync));
		this.urlMap.put(EVENT_CENTER_TAG, ApplicationDelegate.getContext().getString(R.string.cc_event_center_basesync));
		this.urlMap.put(ACCOUNTS_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_hub_accounts));
		this.urlMap.put(EVENT_DIRECTORY_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_events_host));
		this.urlMap.put(CHAT_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_chat));
		this.urlMap.put(AUTHENTICATION_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_authentication_service));
		this.urlMap.put(ONLINE_EVENT_GUIDE_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_online_event_guide));
		this.urlMap.put(ATTENDEE_DIRECTORY_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_attendee_directory_basesync));
		this.urlMap.put(USER_PROFILE_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_profile_host));
		this.urlMap.put(LOGIN_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_login_portal));
		this.urlMap.put(QNA_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_live_qa_basesync));
		this.urlMap.put(POLLING_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.survey_polling_server));
		this.urlMap.put(CLICK_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_click));
		this.urlMap.put(VERSIONS_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_versions_host));
		this.urlMap.put(ANALYTICS_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_analytics_host));
		this.urlMap.put(GAME_HOST_TAG, ApplicationDelegate.getContext().getString(R.string.cc_game_host));
	}

	/**
	 * Has no work of its own; the initializer block above has already filled the map.
	 */
	public StaticHostProvider() { }
}

package com.pelnenix.bearing.client.global.service;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SettingsHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static registry holding one HostProvider per data center name, plus the default and the
 * currently selected data center.
 */
public class HostProviderManager {

	private static HashMap<String, HostProvider> providersMap;
	private static String defaultAppDataCenter;
	private static String currentDataCenter;

	/**
	 * Retrieves the default app data center based on the app hub's settings, then creates
	 * a provider for each data center supported by the application.
	 */
	@WorkerThread
	public static synchronized void init() {
		 providersMap = new HashMap<>();
		 JSONArray dataCenters = null;
		 try {
			 // "precedence" lists data center names in order; the first becomes the app default.
			 dataCenters = (JSONArray) SettingsHelper.settingJSONForName("precedence");
		 }
		 catch (UnsatisfiedLinkError e)
		 {
			 // Settings could not be loaded; fall back to the built-in data centers below
		 }

		 if (null != dataCenters)
		 {
			 int dataCentersCount = dataCenters.length();
			 // An empty array leaves providersMap empty and the default unset; the "us"/"eu"
			 // fallback applies only when the setting is null.
			 if (dataCentersCount > 0) {
				 for (int i = 0; i < dataCentersCount; i++) {
					 String dataCenter = dataCenters.optString(i);
					 if (i == 0) {
						 defaultAppDataCenter = dataCenter;
					 }
					 //Loading the JSON data for the corresponding data center
					 JSONObject dataCenterJson = (JSONObject) SettingsHelper.settingJSONForName(dataCenter);
					 HostProvider provider;
					 // A data center with no JSON settings falls back to the hosts in string
					 // resources.
					 if (null != dataCenterJson) {
						 provider = new DynamicHostProvider(dataCenterJson);
					 } else {
						 provider = new StaticHostProvider();
					 }
					 providersMap.put(dataCenter, provider);
				 }
			 }
		 }
		 else
		 {
			 defaultAppDataCenter = "us";
			 providersMap.put("us", new StaticHostProvider());
			 providersMap.put("eu", new StaticHostProvider());
		 }

		 // Read from preferences whatever centers were loaded; a name missing from the map makes
		 // getProvider return null.
		 currentDataCenter = PreferencesHelper.getSelectedAppDataCenter();
	}

	/**
	 * Gets an HostProvider instance for the `currentDataCenter`, creating the
	 * providers first if needed.
	 */
	public static HostProvider getProvider() {
		// The map is null before first use and after appDatabaseMigrationOccurred, so this call
		// rebuilds it.
		if (null == providersMap) {
			init();
		}
		if (null == currentDataCenter) {
			// With the switch feature disabled this changes nothing, so currentDataCenter can stay
			// null and the lookup returns null.
			resetDataCenterToDefault();
		}
		return providersMap.get(currentDataCenter);
	}

	/**
	 * Gets the default app data center using the `getSettings` response from
	 * the apphub. This is set during `init`.
	 */
	public static String getDefaultAppDataCenter() {
		// Cached after the first lookup; otherwise read straight from "precedence", with "us" when
		// that is missing or empty.
		if (!TextUtils.isEmpty(defaultAppDataCenter)) {
			return defaultAppDataCenter;
		}
		JSONArray dataCenters = (JSONArray) SettingsHelper.settingJSONForName("precedence");
		if (null != dataCenters && dataCenters.length() > 0) {
			defaultAppDataCenter = dataCenters.optString(0);
		} else {
			defaultAppDataCenter = "us";
		}
		return defaultAppDataCenter;
	}

	/**
	 * Get the current data center tag
	 */
	public static String getCurrentDataCenter() {
		return currentDataCenter;
	}

	/**
	 * When the data center switch is enabled, sets the current data center to the
	 * selected event's one, or to the stored app data center if no event is selected.
	 */
	public static synchronized void resetDataCenterToDefault() {
		if (HostProviderManager.isEnabled()) {
			Event selectedEvent = Event.getSelectedEvent();
			if (null != selectedEvent && !TextUtils.isEmpty(selectedEvent.getOid())) {
				// A selected event's stored data center takes priority over the app-wide
				// selection.
				currentDataCenter = PreferencesHelper.getEventDataCenter(selectedEvent.getOid());
			} else {
				currentDataCenter = PreferencesHelper.getSelectedAppDataCenter();
			}
		}
	}

	/**
	 * This is to be called after the app database migration occurred and to clear the providers'
	 * map so that the next call to getProvider will re-create the providers with the information
	 * from the new database.
	 */
	public static synchronized void appDatabaseMigrationOccurred() {
		// Only the providers are dropped; the current and default data center keep their values.
		HostProviderManager.providersMap = null;
	}

	public static synchronized void setCurrentDataCenter(String currentDataCenter) {
		HostProviderManager.currentDataCenter = currentDataCenter;
	}

	/**
	 * Checks if the data center switch feature is enabled.
	 */
	public static boolean isEnabled() {
		return ApplicationSettings.isFeatureEnabled("data_center_switch");
	}
}

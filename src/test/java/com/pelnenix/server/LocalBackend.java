package com.pelnenix.server;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.HostProvider;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.SettingsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Starts a {@link LocalServer} and points the app's hosts at it through the app's own host settings: the
 * {@code precedence} app setting lists the data centres, and each data centre's app setting maps every host
 * key (a HostProvider tag without the {@code <>}) to a base URL, as DynamicHostProvider reads them.
 */
public final class LocalBackend {

    private LocalBackend() {
    }

    /** Starts a server and makes it every host of data centre "us", the selected one. */
    public static LocalServer start() throws IOException, JSONException {
        LocalServer server = new LocalServer();
        server.start();
        // One data centre, "us", which becomes the selected one.
        pointHosts(java.util.Collections.singletonMap("us", server.baseUrl()));
        return server;
    }

    /**
     * Saves the data centres (in order, the first being the default and selected one) with every host of each
     * mapped to its base URL, then resets the host providers so the next URL is built from these settings.
     */
    public static void pointHosts(Map<String, String> baseUrlByDataCenter) throws JSONException {
        // The precedence follows the map's iteration order, so callers pass an ordered map when
        // the first entry matters.
        JSONArray precedence = new JSONArray();
        for (Map.Entry<String, String> dataCenter : baseUrlByDataCenter.entrySet()) {
            JSONObject hosts = new JSONObject();
            for (String key : hostKeys()) {
                hosts.put(key, dataCenter.getValue());
            }
            // Each data centre's host map is saved under the data centre's own name.
            SettingsHelper.saveAppSettingValueForName(hosts.toString(), dataCenter.getKey());
            precedence.put(dataCenter.getKey());
        }
        SettingsHelper.saveAppSettingValueForName(precedence.toString(), "precedence");
        // The settings are saved first; resetting the providers after that makes the next URL use
        // them.
        HostProviderManager.appDatabaseMigrationOccurred();
        // An empty map throws JSONException here, since there is no first data centre.
        PreferencesHelper.setSelectedAppDataCenter(precedence.getString(0));
    }

    /** The host keys DynamicHostProvider reads: HostProvider's {@code *_TAG} constants without the {@code <>}. */
    private static String[] hostKeys() {
        java.util.List<String> keys = new java.util.ArrayList<>();
        for (Field field : HostProvider.class.getDeclaredFields()) {
            // Only static fields whose names end in "_TAG" count; such a field that isn't a String
            // throws ClassCastException.
            if (Modifier.isStatic(field.getModifiers()) && field.getName().endsWith("_TAG")) {
                try {
                    field.setAccessible(true);
                    // Every < and > is removed, wherever it stands.
                    keys.add(((String) field.get(null)).replaceAll("[<>]", ""));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return keys.toArray(new String[0]);
    }
}

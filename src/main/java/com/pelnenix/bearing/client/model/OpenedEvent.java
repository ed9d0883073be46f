/*
 * Keeps the event the user has opened in a SharedPreferences file specific to this application.
 * save() parses the held JSON into an Event and copies its oid, names, feature list, raw JSON,
 * URLs, home and content mode into that file. The getters read those keys back on any instance,
 * not only the one that saved. isLite() combines the stored content mode with an application-wide
 * feature flag, and the four is...Enabled checks all derive from it. Listeners registered here
 * hear about saves and clears of the same file.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class OpenedEvent {

    /**
     * Read only by save(). It stays null after the empty constructor, and save() then writes
     * nothing.
     */
    protected JSONObject eventJSON;

    public OpenedEvent(JSONObject eventJSON) {
        this.eventJSON = eventJSON;
    }

    public OpenedEvent(Event event) {
        this.eventJSON = event.toJSON();
    }

    public OpenedEvent() {
        // Empty constructor
    }


    public void save() {
        if (this.eventJSON == null) {
            return;
        }

        // Returns early when the JSON yields no Event, leaving any previously saved event
        // untouched.
        Event event = Event.fromJSON(this.eventJSON);
        if (event == null) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("oid", event.getOid());
        editor.putString("short_name", event.getShortName());
        editor.putString("name", event.getName());
        List<String> features = event.getFeatures();
        editor.putStringSet("features", new HashSet<>(features));
        // The raw JSON is stored beside the extracted fields so getJSON() can rebuild the whole
        // object later.
        editor.putString("json", (eventJSON instanceof org.json.JSONObject) ? JSONObjectInstrumentation.toString(eventJSON) : eventJSON.toString());
        editor.putString("game_settings_url", event.getGameSettingsUrl());
        editor.putString("sync_url", event.getSyncUrl());
        editor.putString("default_home", event.getDefaultHome());
        editor.putString("content_mode", event.getContentMode());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getters called right after already see the new values.
        editor.apply();
    }

    @Nullable
    public String getOid() {
        return getPreferences().getString("oid", null);
    }

    @Nullable
    public String getShortName() {
        return getPreferences().getString("short_name", null);
    }

    public boolean isFeatureEnabled(Event.Feature feature) {
        Set<String> features = getPreferences().getStringSet("features", null);
        return features != null && features.contains(feature.value());
    }

    @Nullable
    public JSONObject getJSON() {
        String jsonString = getPreferences().getString("json", null);
        // Stored JSON that is missing, empty or unparseable all comes back as null.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public String getGameSettingsUrl() {
        return getPreferences().getString("game_settings_url", null);
    }

    public String getSyncUrl() {
        return getPreferences().getString("sync_url", null);
    }

    public String getDefaultHome() {
        return getPreferences().getString("default_home", null);
    }

    public String getContentMode() {
        return getPreferences().getString("content_mode", "standard");
    }

    public boolean isLite() {
        // Example: with the flag on and a content mode of "limited", this returns true and the
        // login, My Stuff, badges and social checks return false. With the flag off, the content
        // mode is ignored and nothing is lite.
        if (ApplicationSettings.isFeatureEnabled("limited_content_client_apps")) {
            return "limited".equals(getContentMode());
        }
        return false;
    }

    public boolean isLoginEnabled() {
        return !isLite();
    }

    public boolean isMyStuffEnabled() {
        return !isLite();
    }

    public boolean isBadgesEnabled() {
        return !isLite();
    }

    public boolean isAllSocialEnabled() {
        return !isLite();
    }

    public void clear() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        editor.apply();
    }

    public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    protected SharedPreferences getPreferences() {
        // The file name embeds the application oid resource, so each app keeps its own opened
        // event. The name is rebuilt on every call.
        String applicationOid = ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        String prefsName = String.format("pelnenix_app_%s_openedevent_preferences", applicationOid);
        return ApplicationDelegate.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}

/*
 * Stores badge data as one JSON object string in an AppSetting named my_badge_cache, where each
 * badge key maps to a JSON object. The constructor loads the stored setting, or makes an unsaved
 * new one. getBadgeInfo, add and remove each reparse the stored string. add and remove write the
 * result back only in memory, so callers must call save() to persist it.
 */
package com.pelnenix.bearing.client.user;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.model.AppSetting;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  A wrapper around AppSetting that caches badge info as a JSON object keyed by badge key.
 */
@Instrumented
public class MyBadgeCache {
    private static final String APPSETTING_TAG_NAME = "my_badge_cache";
    private AppSetting setting;

    public MyBadgeCache() {
        setting = getCache();
    }

    public void save() {
        setting.save();
    }

    /**
     * A newly created setting has a null value, which the readers treat as an empty cache.
     */
    @NonNull
    private AppSetting getCache() {
        setting = AppSetting.settingForName(APPSETTING_TAG_NAME);
        if(setting == null) {
            setting = new AppSetting();
            setting.setAttributeName(APPSETTING_TAG_NAME);
        }
        return setting;
    }

    /**Will return blank JSONObject if no info is found.*/
    @NonNull
    public JSONObject getBadgeInfo(String key) {
        try {
            if(setting.getAttributeValue() != null) {
                JSONObject badgeJson = new JSONObject(setting.getAttributeValue());
                // Throws JSONException when the key is absent or its value is not an object, so
                // the method falls through to the empty-object return.
                return badgeJson.getJSONObject(key);
            }
        } catch (JSONException e) {
            // Missing key or malformed JSON: fall through to an empty object.
        }
        return new JSONObject();
    }

    /**
     * Replaces any entry under the same key: {"a":{}} plus add("b", x) stores {"a":{},"b":x}. If
     * the stored string is malformed, the exception skips the write and leaves the cache
     * unchanged.
     */
    @NonNull
    public MyBadgeCache add(String key, JSONObject data) {
        try {
            JSONObject badgeJson;
            if(setting.getAttributeValue() != null) {
                badgeJson = new JSONObject(setting.getAttributeValue());
            } else {
                badgeJson = new JSONObject();
            }
            badgeJson.put(key, data);
            setting.setAttributeValue(JSONObjectInstrumentation.toString(badgeJson));
        } catch (JSONException e) {
            //Do Nothing
        }
            return this;
    }

    public MyBadgeCache remove(String key) {
        try {
            JSONObject badgeJson;
            if(setting.getAttributeValue() != null) {
                badgeJson = new JSONObject(setting.getAttributeValue());
                badgeJson.remove(key);
                setting.setAttributeValue(JSONObjectInstrumentation.toString(badgeJson));
            }
        } catch (JSONException e) {
            //Do Nothing
        }
        return this;
    }
}

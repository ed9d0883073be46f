/*
 * Implements SharedTracker by passing each call unchanged to the wrapped MixpanelAPI.
 * identifyPeople is the one call that goes through the people sub-API instead of the main object.
 */
package com.pelnenix.util.analytics;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class MixpanelSharedTracker implements SharedTracker {
    /**
     * Must not be null, because every method calls it without a check.
     */
    MixpanelAPI api;

    public MixpanelSharedTracker(MixpanelAPI api) {
        this.api = api;
    }

    @Override
    public void registerSuperProperties(JSONObject superProps) {
        api.registerSuperProperties(superProps);
    }

    @Override
    public void unregisterSuperProperty(String property) {
        api.unregisterSuperProperty(property);
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        api.track(eventName, properties);
    }

    @Override
    public void identify(String userOid) {
        api.identify(userOid);
    }

    @Override
    public void identifyPeople(String oid) {
        api.getPeople().identify(oid);
    }

    @Override
    public void flush() {
        api.flush();
    }
}

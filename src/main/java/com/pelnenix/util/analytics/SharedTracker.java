/*
 * Analytics operations a tracker supplies: super properties, event tracking, identifying users and
 * flushing.
 */
package com.pelnenix.util.analytics;

import org.json.JSONObject;

public interface SharedTracker {
    void registerSuperProperties(JSONObject superProps);
    void unregisterSuperProperty(String property);
    void track(String eventName, JSONObject properties);
    void identify(String userOid);
    void identifyPeople(String oid);
    void flush();
}

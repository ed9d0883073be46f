/*
 * Handles the broadcast sent after the user picks a share target in the system chooser and records
 * that choice to analytics. onReceive reads the chosen component's package name and the entity and
 * context extras, which are keyed by the TrackedParameterType names. It passes them to
 * logSocialSharingMetrics. That method logs a social share action with the raw values, then hands
 * over a user action fact with defaults filled in.
 */
package com.pelnenix.bearing.client.navigation;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCUserActionFact;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A BroadcastReceiver to receive the selected Sharing target. Useful to track which sharing target was selected by the user
 */

public class SocialSharingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);

        // Without a chosen component nothing is logged at all.
        if (componentName != null) {

            String packageName = componentName.getPackageName();
            // The network parameter takes a list, so the single package name is wrapped in a
            // one-element list.
            List<String> networks =  new ArrayList<>(1);
            networks.add(packageName);

            // Missing extras leave these null, and they reach the action log unchanged.
            String entityTableName = intent.getStringExtra(TrackedParameterType.ENTITY_TABLE_NAME.toString());
            String entityRecordOid = intent.getStringExtra(TrackedParameterType.ENTITY_RECORD_OID.toString());
            String actionContext =  intent.getStringExtra(TrackedParameterType.ACTION_CONTEXT.toString());

            logSocialSharingMetrics(networks, entityTableName, entityRecordOid, actionContext);
        }
    }

    private void logSocialSharingMetrics(List<String> networks, String entityTableName, String entityRecordOid,
                                         String actionContext) {

        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SOCIAL_ACTION_SHARE);
        trackedParameterMap.put(TrackedParameterType.NETWORK, networks);
        trackedParameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        trackedParameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        trackedParameterMap.put(TrackedParameterType.ACTION_CONTEXT, actionContext);

        AnalyticsEngine.logAction(TrackedActionType.EVENT_SOCIAL_ACTION, trackedParameterMap);

        // User Action Fact

        String entityViewType = TrackedParameterContext.ACTION_CONTEXT_POST_OPTIONS_MENU.toString().equals(actionContext) ?
            "list" : "detail";

        // Any action context other than the post options menu, null included, gives the fact the
        // "detail" view type. An empty or null table name becomes "post" only for the fact,
        // because the action logged above has already received the original value.
        if (TextUtils.isEmpty(entityTableName)) {
            entityTableName = "post";
        }

        // Copies are needed because entityTableName is reassigned above and a lambda can capture
        // only effectively final locals.
        String finalEntityTableName = entityTableName;
        String finalEntityViewType = entityViewType;
        // The fact is built inside the lambda, so the CCUserActionFact is created only when
        // trackFact calls it, not at this point.
        CCAnalyticsExtentions.trackFact(() -> {

            CCUserActionFact userActionFact = new CCUserActionFact(
                        "share",
                        "social",
                        finalEntityTableName,
                        finalEntityViewType,
                        entityRecordOid,
                        null,
                        null);

        return userActionFact;
        });
    }
}

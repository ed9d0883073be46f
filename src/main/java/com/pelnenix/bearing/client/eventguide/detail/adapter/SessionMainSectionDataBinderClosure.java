/*
 * Click handler for a session's location in the main section of the session detail. When the
 * binder still has an activity, it records a navigation analytics fact from the session to its
 * location. It then builds a map detail URL for the location oid and starts the resolved activity.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCNavigationActionFact;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

class SessionMainSectionDataBinderClosure implements View.OnClickListener {
    final SessionMainSectionDataBinder binder;

    SessionMainSectionDataBinderClosure(SessionMainSectionDataBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        // A null activity, for example once the binder is detached, makes the click do nothing,
        // with no analytics recorded.
        FragmentActivity activity = this.binder.getFragmentActivity();
        if (activity != null) {
            // The fact is passed as a lambda, so it is only constructed when the tracker calls it.
            CCAnalyticsExtentions.trackFact(() -> {
                return new CCNavigationActionFact("location", this.binder.data.getLocationOid(), "detail",
                                                  this.binder.data.getTableName(), this.binder.data.getOid());
            });
            // The table name is passed as null and only the location oid is given to the map URL
            // builder.
            String detailUrl = NavigatorUrl.detailMapUrlWithTableNameAndOid((String) null,
                    this.binder.data.getLocationOid());
            Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(v.getContext(), detailUrl);
            // The builder may return null for a URL it cannot resolve, so the click is skipped
            // rather than starting nothing.
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }
}

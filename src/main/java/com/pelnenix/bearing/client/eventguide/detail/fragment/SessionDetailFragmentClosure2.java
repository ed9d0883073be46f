/*
 * Handles the surveys alert banner on a session detail screen in the same way as the polls banner,
 * differing only in the alert type it logs. A tap scrolls to the header binder's row and, when
 * accessibility is on, focuses it after a delay; a dismissal hides the banner. Both log an
 * analytics event keyed by the session's oid and table name.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerActions;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerCallback;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.cvent.oss.android.util.ThreadUtil;

class SessionDetailFragmentClosure2 implements AlertBannerCallback {
    final SessionDetailFragment sessionDetailFragment;
    final AlertBannerActions surveysBanner;
    final SectionHeaderDataBinder headerDataBinder;

    SessionDetailFragmentClosure2(final SessionDetailFragment sessionDetailFragment, final SectionHeaderDataBinder headerDataBinder, final AlertBannerActions surveysBanner) {
        this.sessionDetailFragment = sessionDetailFragment;
        this.headerDataBinder = headerDataBinder;
        this.surveysBanner = surveysBanner;
    }

    @Override
    public void onBannerClick() {
        // Looked up on each tap, so rows added or removed above the header since the banner was
        // created are accounted for.
        final int position = this.sessionDetailFragment.adapter.getPosition(this.headerDataBinder, 0);
        this.sessionDetailFragment.recyclerView.smoothScrollToPosition(position);

        final AccessibilityManager am = (AccessibilityManager) this.sessionDetailFragment.getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(am != null && am.isEnabled()) {
            // After 250 ms the scroll has usually placed the row on screen;
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
            // then nothing is announced.
            ThreadUtil.runOnMainThreadDelayed(() -> {
                // Guards against the fragment's view being torn down while the task was pending.
                if (this.sessionDetailFragment.recyclerView != null) {
                    final RecyclerView.ViewHolder targetVH = this.sessionDetailFragment.recyclerView.findViewHolderForAdapterPosition(position);
                    if (targetVH != null) {
                        targetVH.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                }
            }, 250);
        }
        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_SURVEY, TrackedParameterValue.ALERT_TAPPED_ACTION, this.sessionDetailFragment.getOid(), this.sessionDetailFragment.getTableName());
    }

    @Override
    public void onDismiss() {
        // The banner is hidden before logging, so the analytics call cannot delay the visual
        // change.
        this.surveysBanner.dismiss();
        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_SURVEY, TrackedParameterValue.ALERT_DISMISSED_ACTION, this.sessionDetailFragment.getOid(), this.sessionDetailFragment.getTableName());
    }
}

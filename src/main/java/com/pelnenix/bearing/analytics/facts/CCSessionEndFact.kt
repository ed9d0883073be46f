/*
 * Measures how long an event stayed open and reports it as the "cc_session_end" fact.
 * setEventOpenedTimestamp stores an opening time for each event in preferences.
 * logEventSessionEndDuration later reports the elapsed milliseconds and resets the stored time to
 * 0, so the same session is not reported twice. Both do nothing unless
 * "core_analytics_integration" is enabled.
 */
package com.pelnenix.bearing.analytics.facts

import android.text.TextUtils
import com.pelnenix.bearing.analytics.CCAnalyticsCommonData
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.cvent.analytics.CoreAnalyticsFact
import com.cvent.analytics.toProp

class CCSessionEndFact(duration: Long, itemType: String, ref: String?) : CoreAnalyticsFact(
    factName = "cc_session_end",
    properties = mapOf(
        "duration".toProp(duration),
        "item".toProp(object : CCAnalyticsCommonData(null, itemType, ref, null, null) {})
    )
) {

    companion object {

        @JvmStatic
        fun logEventSessionEndDuration(eventOid: String?) {
            // Only run this logic when the analytics integration feature is enabled for the
            // client
            if (ApplicationSettings.isFeatureEnabled("core_analytics_integration")) {
                val eventOpenedTs: Long = PreferencesHelper.getEventOpenedTimestamp(eventOid)
                // A stored 0, as written after a report, or any other non-positive value counts as
                // no open session, so nothing is reported.
                if (!TextUtils.isEmpty(eventOid) && eventOpenedTs > 0L) {
                    // For example, opened at 1,000 ms and ended at 61,000 ms gives 60,000.
                    val duration = System.currentTimeMillis() - eventOpenedTs
                    CCAnalyticsExtentions.trackFact { CCSessionEndFact(duration, "event", eventOid) }
                    setEventOpenedTimestamp(eventOid, 0L)
                }
            }
        }

        @JvmStatic
        fun setEventOpenedTimestamp(eventOid: String?, timestamp: Long) {
            if (ApplicationSettings.isFeatureEnabled("core_analytics_integration")) {
                PreferencesHelper.setEventOpenedTimestamp(eventOid, timestamp)
            }
        }
    }
}

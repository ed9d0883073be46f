/*
 * Builds the "cc_page_view" fact for an item in the "detail" area and reports it through
 * CCAnalyticsExtentions.trackFact. The constructor is private, so reports go through track. track
 * compares the four identifying values with a key of the last page reported, kept in the companion
 * object, and skips the report when all four match. PageKey supplies the value equality this
 * comparison needs.
 */
package com.pelnenix.bearing.analytics.facts

import com.pelnenix.bearing.analytics.CCAnalyticsCommonData
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions
import com.cvent.analytics.CoreAnalyticsFact
import com.cvent.analytics.toProp

class CCPageViewFact private constructor(
    itemType: String?,
    itemRefId: String?,
    extItemId: String?,
    extSource: String?
) : CoreAnalyticsFact(
    factName = "cc_page_view",
    properties = mapOf(
        "item".toProp(object : CCAnalyticsCommonData(
            "detail", itemType, itemRefId, extItemId,
            extSource
        ) {
        })
    )
) {
    companion object {
        /**
         * Shared by every call and never cleared. It starts as null, so the first call always
         * reports.
         */
        private var lastFact: PageKey? = null

        /**
         * Reports a page view only when it differs from the last one reported, so that
         * repeated calls for the same page produce no duplicated Page Views.
         */
        @JvmStatic
        fun track(type: String?, ref: String?, extRef: String?, extSource: String?) {
            PageKey(type, ref, extRef, extSource).let {
                // Only the immediately preceding page is remembered. A, B, A reports three views,
                // while A, A reports one.
                if (it != lastFact) {
                    lastFact = it
                    CCAnalyticsExtentions.trackFact { CCPageViewFact(type, ref, extRef, extSource) }
                }
            }
        }

        private class PageKey(
            private val type: String?,
            private val refId: String?,
            private val extRefId: String?,
            private val extSource: String?
        ) {
            override fun equals(other: Any?): Boolean {
                return if (this === other) true
                else if (other is PageKey)
                    type == other.type && refId == other.refId && extRefId == other.extRefId && extSource == other.extSource
                else false
            }

            /**
             * Kotlin's nullable hashCode gives 0 for a null field, so keys with null values still
             * hash consistently with equals.
             */
            override fun hashCode() = ((type.hashCode() * 31 + refId.hashCode()) * 31 +
                    extRefId.hashCode()) * 31 + extSource.hashCode()

            override fun toString() =
                "PageKey(type=$type, ref=$refId, extRef=$extRefId, extSource=$extSource)"
        }
    }
}

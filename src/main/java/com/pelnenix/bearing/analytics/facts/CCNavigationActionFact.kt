/*
 * Builds the "cc_navigation_action" fact from the navigated item and the context it was reached
 * from.
 */
package com.pelnenix.bearing.analytics.facts

import com.pelnenix.bearing.analytics.CCAnalyticsCommonData
import com.cvent.analytics.CoreAnalyticsFact
import com.cvent.analytics.toProp

/**
 * The item has no area and the context has no external ref or source, so those slots are passed as
 * null.
 */
class CCNavigationActionFact(
    itemType: String,
    itemRef: String,
    contextArea: String,
    contextType: String?,
    contextRef: String?
) : CoreAnalyticsFact(
    factName = "cc_navigation_action",
    properties = mapOf("item".toProp(object : CCAnalyticsCommonData(null, itemType, itemRef, null, null) {}),
        "context".toProp(object : CCAnalyticsCommonData(contextArea, contextType,
            contextRef, null, null) {}))
)

/*
 * Builds the "cc_user_action" fact from an action, an item known only by its type, and a context
 * carrying the area, refs and source.
 */
package com.pelnenix.bearing.analytics.facts

import com.pelnenix.bearing.analytics.CCAnalyticsCommonData
import com.cvent.analytics.CoreAnalyticsFact
import com.cvent.analytics.toProp

/**
 * The ref and external values attach to the context, so the item's other fields stay null.
 */
class CCUserActionFact(
    action: String,
    itemType: String,
    contextType: String,
    area: String,
    ref: String?,
    extRef: String?,
    extSource: String?
) : CoreAnalyticsFact(
    factName = "cc_user_action",
    properties = mapOf(
        "action".toProp(action),
        "item".toProp(object : CCAnalyticsCommonData(null, itemType, null, null, null) {}),
        "context".toProp(object : CCAnalyticsCommonData(
            area,
            contextType,
            ref,
            extRef,
            extSource
        ) {})
    )
)

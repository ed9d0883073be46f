package com.pelnenix.bearing.analytics.facts

import com.pelnenix.bearing.analytics.CCAnalyticsCommonData

/**
 * We're going to set the item type to be event as default for the core fact "cc_directory_action"
 */
class CCDirectoryActionItem @JvmOverloads constructor(
    area: String?,
    type: String? = "event",
    ref: String?,
    extRef: String?,
    extSource: String?
) :
    CCAnalyticsCommonData(area, type, ref, extRef, extSource)

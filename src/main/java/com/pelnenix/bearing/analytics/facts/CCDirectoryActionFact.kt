/*
 * Builds the "cc_directory_action" fact, pairing an action that defaults to "download" with the
 * item acted on.
 */
package com.pelnenix.bearing.analytics.facts

import com.cvent.analytics.CoreAnalyticsFact
import com.cvent.analytics.toProp

class CCDirectoryActionFact @JvmOverloads constructor(action: String = "download", item: CCDirectoryActionItem) :
    CoreAnalyticsFact(
        factName = "cc_directory_action",
        properties = mapOf("action".toProp(action), "item".toProp(item))
    )

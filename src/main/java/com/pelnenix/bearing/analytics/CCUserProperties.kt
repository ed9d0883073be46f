/*
 * User analytics properties with ref, ext_ref and ext_source entries; the Empty companion holds
 * all three as null.
 */
package com.pelnenix.bearing.analytics

import com.cvent.analytics.FactProperties
import com.cvent.analytics.toProp

open class CCUserProperties(
    id: String?,
    extRef: String?,
    extSource: String?
) : FactProperties(
    mapOf("ref".toProp(id), "ext_ref".toProp(extRef), "ext_source".toProp(extSource))
) {
    companion object Empty : CCUserProperties(null, null, null)
}

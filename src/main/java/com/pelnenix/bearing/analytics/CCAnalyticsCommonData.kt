/*
 * Base for analytics property sets that always carry type, ref, ext_ref and ext_source entries,
 * with a plural type made singular first.
 */
package com.pelnenix.bearing.analytics

import com.cvent.analytics.FactProperties
import com.cvent.analytics.FactProperty
import com.cvent.analytics.toProp

abstract class CCAnalyticsCommonData private constructor(
    type: String?,
    ref: String?,
    extRef: String?,
    extSource: String?,
    concreteProperties: Map<String, FactProperty>
) : FactProperties(
    mapOf(
        "type".toProp(CCAnalyticsUtils.convertPluralTypeToSingular(type)),
        "ref".toProp(ref),
        "ext_ref".toProp(extRef),
        "ext_source".toProp(extSource)
    ) + concreteProperties
) {
    /**
     * Supplies the area entry as the extra map; because that map is added after the common
     * entries, a matching key in it would win.
     */
    constructor(
        area: String?,
        type: String?,
        ref: String?,
        extRef: String?,
        extSource: String?
    ) : this(type, ref, extRef, extSource, mapOf("area".toProp(area)))
}

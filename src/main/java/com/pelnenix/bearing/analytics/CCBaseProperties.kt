/*
 * Base analytics properties: the environment and a fixed "1.0" version, plus release, layout and
 * app_oid entries.
 */
package com.pelnenix.bearing.analytics

import com.cvent.analytics.CoreAnalyticsBaseProperties
import com.cvent.analytics.toProp

class CCBaseProperties(
    environment: String,
    release: String,
    appOid: String,
    layout: String
) : CoreAnalyticsBaseProperties(environment, "1.0", mapOf("release".toProp(release), "layout".toProp(layout), "app_oid".toProp(appOid)))

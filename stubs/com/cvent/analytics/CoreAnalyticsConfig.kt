/*
 * Stands in for the maker's analytics client library com.cvent.analytics (not available).
 * CoreAnalyticsConfig keeps where facts are sent: the full URL of the facts endpoint (the app gives
 * CompassUriBuilder(UrlType.V3_ANALYTICS), i.e. "<analytics host>/api/facts"); each fact is POSTed there.
 */
package com.cvent.analytics

class CoreAnalyticsConfig(val uri: String) {

    override fun toString() = "CoreAnalyticsConfig(uri=$uri)"
}

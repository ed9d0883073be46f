/*
 * Stands in for the maker's analytics client library com.cvent.analytics (not available).
 * CoreAnalyticsBaseProperties are the properties sent with every fact: the environment (e.g. "PRODUCTION"),
 * the version of the fact schema, and the app's own base properties (release, layout, app oid...); the app
 * subclasses it. CoreAnalyticsAPI.modifyBaseProperties changes or adds to them later.
 */
package com.cvent.analytics

open class CoreAnalyticsBaseProperties(
    val environment: String,
    val version: String,
    properties: Map<String, FactProperty>
) {

    /** The base properties given, in the order given. */
    val properties: Map<String, FactProperty> = LinkedHashMap(properties)

    override fun toString() = "CoreAnalyticsBaseProperties($environment, $version, $properties)"
}

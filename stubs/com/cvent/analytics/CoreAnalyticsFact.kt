/*
 * Stands in for the maker's analytics client library com.cvent.analytics (not available).
 * CoreAnalyticsFact is one fact to send: its name (e.g. "cc_page_view") and properties; the app subclasses it.
 * It notes when it was made, and builds the JSON body that CoreAnalyticsAPI posts, together with the base
 * properties and the session id at the time it is tracked.
 */
package com.cvent.analytics

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

open class CoreAnalyticsFact(
    val factName: String,
    properties: Map<String, FactProperty>
) {

    /** The fact's own properties, in the order given. */
    val properties: Map<String, FactProperty> = LinkedHashMap(properties)

    /** When the fact was made (ms since the epoch). */
    internal val createdAt: Long = System.currentTimeMillis()

    /** Identifies this fact, so that the receiver can tell a repeated post of it. */
    internal val factId: String = UUID.randomUUID().toString()

    /**
     * @return the fact as sent: {"name", "fact_id", "session_id", "timestamp" (ISO-8601 UTC), "environment",
     * "version", "base_properties": {...}, "properties": {...}}
     */
    internal fun toJson(
        environment: String,
        version: String,
        baseProperties: Map<String, FactProperty>,
        sessionId: String?
    ): JSONObject = JSONObject()
        .put("name", factName)
        .put("fact_id", factId)
        .put("session_id", sessionId ?: JSONObject.NULL)
        .put("timestamp", isoUtc(createdAt))
        .put("environment", environment)
        .put("version", version)
        .put("base_properties", propertiesToJson(baseProperties))
        .put("properties", propertiesToJson(properties))

    override fun toString() = "CoreAnalyticsFact($factName, $properties)"

    private companion object {
        fun isoUtc(millis: Long): String {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format.format(Date(millis))
        }
    }
}

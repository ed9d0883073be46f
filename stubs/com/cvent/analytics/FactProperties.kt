/*
 * Stands in for the maker's analytics client library com.cvent.analytics (not available).
 * FactProperties is a named group of fact properties (e.g. a fact's "item" or "context", the user); the app
 * subclasses it. It is sent as a nested JSON object of its properties.
 */
package com.cvent.analytics

import org.json.JSONObject

open class FactProperties(properties: Map<String, FactProperty>) {

    /** The properties, in the order given. */
    val properties: Map<String, FactProperty> = LinkedHashMap(properties)

    internal fun toJson(): JSONObject = propertiesToJson(properties)

    override fun toString() = properties.toString()
}

/** @return a JSON object with one member per property (a null value as JSON null) */
internal fun propertiesToJson(properties: Map<String, FactProperty>): JSONObject {
    val json = JSONObject()
    for ((name, property) in properties) {
        json.put(name, property.toJson())
    }
    return json
}

/*
 * Converts an org.json object tree into plain Kotlin maps and lists, recursing through nested
 * objects and arrays so no JSON wrapper types remain, while scalar values pass through unchanged.
 */
package com.pelnenix.bearing.client.eventguide.messaging.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtil {
    @JvmStatic
    @Throws(JSONException::class)
    fun toMap(obj: JSONObject): Map<String, Any> = obj.keys()
        .asSequence()
        .map {
            // JSON null values come through as JSONObject.NULL, not Kotlin null.
            it to when (val value = obj[it]) {
                is JSONArray -> toList(value)
                is JSONObject -> toMap(value)
                else -> value
            }
        }
        .toMap()

    @JvmStatic
    @Throws(JSONException::class)
    private fun toList(array: JSONArray): List<Any> = (0 until array.length())
        .asSequence()
        .map { array[it] }
        .map {
            // Element order follows the array index.
            when (it) {
                is JSONArray -> toList(it)
                is JSONObject -> toMap(it)
                else -> it
            }
        }
        .toList()
}

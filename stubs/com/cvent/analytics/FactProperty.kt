/*
 * Stands in for the maker's analytics client library com.cvent.analytics (not available).
 * FactProperty is one value of a fact or of its base properties: a text (or null), a flag, a number, or a
 * nested group of properties (FactProperties). It turns itself into the JSON value that is sent.
 */
package com.cvent.analytics

import org.json.JSONObject

sealed class FactProperty {

    /** @return the value as put into the fact's JSON: String, Boolean, Long, JSONObject or JSONObject.NULL */
    internal abstract fun toJson(): Any

    internal class Text(val value: String?) : FactProperty() {
        override fun toJson(): Any = value ?: JSONObject.NULL
        override fun toString() = value.toString()
    }

    internal class Flag(val value: Boolean) : FactProperty() {
        override fun toJson(): Any = value
        override fun toString() = value.toString()
    }

    internal class Number(val value: Long) : FactProperty() {
        override fun toJson(): Any = value
        override fun toString() = value.toString()
    }

    internal class Group(val value: FactProperties?) : FactProperty() {
        override fun toJson(): Any = value?.toJson() ?: JSONObject.NULL
        override fun toString() = value.toString()
    }
}

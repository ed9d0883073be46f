/*
 * Stands in for the maker's analytics client library com.cvent.analytics (not available).
 * The toProp extension functions: "name".toProp(value) makes the (name, FactProperty) pair for mapOf(...),
 * for the value types the app uses: a text (may be null), a flag, a number, a nested FactProperties.
 */
package com.cvent.analytics

fun String.toProp(value: String?): Pair<String, FactProperty> = this to FactProperty.Text(value)

fun String.toProp(value: Boolean): Pair<String, FactProperty> = this to FactProperty.Flag(value)

fun String.toProp(value: Long): Pair<String, FactProperty> = this to FactProperty.Number(value)

fun String.toProp(value: FactProperties?): Pair<String, FactProperty> = this to FactProperty.Group(value)

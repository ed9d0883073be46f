/*
 * Maps the plural content types listed here to singular names; other values and null pass through
 * unchanged.
 */
package com.pelnenix.bearing.analytics

internal object CCAnalyticsUtils {
    fun convertPluralTypeToSingular(type: String?): String? = when (type) {
        "organizations" -> "organization"
        "locations" -> "location"
        "people" -> "person"
        "banners" -> "banner"
        "pages" -> "page"
        "activities" -> "activity"
        else -> type
    }
}

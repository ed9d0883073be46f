package com.pelnenix.util

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Event

/**
 * Returns the column's string value, or an empty string when the column is missing or null.
 */
fun Cursor.getStringValue(columnName: String): String {
    // getColumnIndex returns -1 for a missing column, so the index is checked before isNull.
    val index = getColumnIndex(columnName)
    if (index >= 0 && !isNull(index)) {
        return getString(index)
    }
    return ""
}

fun Context.getEventSharedPreferences(): SharedPreferences {
    val applicationId = getString(R.string.cc_application_oid)
    val eventId = Event.getSelectedEventOid()
    // One file per application and selected event. For example, ids 12 and 34 give
    // "pelnenix_app_preferences_app12_event34".
    val sharedPrefsName = String.format("pelnenix_app_preferences_app%s_event%s", applicationId, eventId)
    return getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
}

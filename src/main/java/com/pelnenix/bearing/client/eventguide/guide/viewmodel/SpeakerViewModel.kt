/*
 * Fills the inherited person fields from the speaker_* columns of one cursor row and sorts
 * speakers by display name. The display name is rebuilt with FullName from the first, last and raw
 * display names. The description joins the non-empty title and organization.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.database.Cursor

import com.pelnenix.bearing.client.eventguide.guide.util.ItemsRandomizer
import com.pelnenix.bearing.client.util.FullName
import com.pelnenix.util.getStringValue

/**
 * Represents a speaker.
 */
class SpeakerViewModel
/**
 * Create the object.

 * @param cursor Cursor that provides data for this row.
 */
(cursor: Cursor) : PersonViewModel(), ItemsRandomizer.Identifiable, Comparable<SpeakerViewModel> {

    override val id: String get() = oid

    init {
        oid = cursor.getStringValue("speaker_oid")
        tableName = ("people")
        imageUrl = cursor.getStringValue("speaker_asset_url")
        firstName = cursor.getStringValue("speaker_first_name")
        lastName = cursor.getStringValue("speaker_last_name")
        displayName = cursor.getStringValue("speaker_display_name")
        // Overwrites the raw display_name read above with the FullName result, so sorting and
        // display use the combined value.
        displayName = FullName(firstName, lastName, displayName).toString()

        title = cursor.getStringValue("speaker_title")
        organization = cursor.getStringValue("speaker_organization_name")

        // Title "Chair" and organization "Org" give "Chair, Org". An empty title gives just "Org",
        // and both empty give "".
        description = listOf(title, organization)
            .filter {
                it.isNotEmpty()
            }
            .joinToString(", ")
    }

    // Plain String comparison, so it is case-sensitive.
    override fun compareTo(other: SpeakerViewModel): Int {
        return displayName.compareTo(other.displayName)
    }
}

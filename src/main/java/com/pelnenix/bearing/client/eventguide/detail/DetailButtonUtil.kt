/*
 * Maps a detail-page toggle button's type and current selected state to a pair of string
 * resources, then applies them as the button's visible text and its accessibility content
 * description. The selected state is read at call time, so callers should update it before calling
 * to get the matching active or inactive wording.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.content.Context

import com.pelnenix.bearing.R
import com.pelnenix.view.StyledCustomToggleButton

object DetailButtonUtil {

    /**
     * Enums to represent a button class that a button needs to be set up
     */
    enum class DetailButtonType {
        /**
         * PHOTO and MEETING have no strings mapped, so passing either leaves the button's text and
         * description as they were.
         */
        NOTE, REMINDER, ADD_SESSION, BOOKMARK, PHOTO, MESSAGE, CONTACT, MEETING
    }

    /**
     * Sets the text and content description a button is set with based on button type and selected state
     */
    @JvmStatic
    fun setDetailButtonText(button: StyledCustomToggleButton, type: DetailButtonType) {
        val context: Context = button.context
        // Read once here; every branch below picks its active or inactive pair from this value.
        val selected = button.isSelected

        // Each branch yields (text, description), and -1 marks a part to leave untouched; for
        // example, NOTE while selected changes only the description, to the active note string.
        val (textResourceId, contentDescriptionResourceId) = when (type) {
            DetailButtonType.NOTE -> if (selected) {
                Pair(-1, R.string.description_buttonbar_note_active)
            }
            else {
                Pair(-1, R.string.description_buttonbar_note)
            }
            DetailButtonType.REMINDER -> if (selected) {
                Pair(-1, R.string.description_session_buttonbar_reminder_active)
            }
            else {
                Pair(-1, R.string.description_session_buttonbar_reminder)
            }
            DetailButtonType.ADD_SESSION -> if (selected) {
                Pair(R.string.detail_page_action_bar_added, R.string.description_session_buttonbar_schedule_active)
            }
            else {
                Pair(R.string.detail_page_action_bar_add, R.string.description_session_buttonbar_schedule)
            }
            DetailButtonType.BOOKMARK -> if (selected) {
                Pair(R.string.detail_page_action_bar_bookmarked, R.string.description_buttonbar_bookmark_active)
            }
            else {
                Pair(R.string.detail_page_action_bar_bookmark, R.string.description_buttonbar_bookmark)
            }
            DetailButtonType.MESSAGE -> if (selected) {
                Pair(-1, R.string.description_session_buttonbar_message_active)
            }
            else {
                Pair(-1, R.string.description_session_buttonbar_message)
            }
            DetailButtonType.CONTACT -> if (selected) {
                Pair(R.string.detail_page_action_bar_connected_contact, R.string.description_session_buttonbar_contact_connected)
            }
            else {
                Pair(R.string.detail_page_action_bar_pending_contact, R.string.description_session_buttonbar_contact_pending)
            }
            DetailButtonType.PHOTO,
            DetailButtonType.MEETING -> Pair(-1, -1)
        }

        // Skipping the -1 sentinel keeps any existing text instead of passing an invalid id to
        // getString.
        if (textResourceId != -1) {
            button.text = context.getString(textResourceId)
        }
        if (contentDescriptionResourceId != -1) {
            button.contentDescription = context.getString(contentDescriptionResourceId)
        }
    }
}

/*
 * Loads the featured speakers of the current event who still have a session ending after now, one
 * entry per speaker, ordered by earliest session start and then by display name. The current time
 * is formatted as a string, bound as the query's only argument, and each result row becomes a
 * SpeakerViewModel.
 */
package com.pelnenix.bearing.client.eventguide.guide.util

import android.database.Cursor
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SpeakerViewModel
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.util.db.StorageManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FeaturedSpeakerHelper {

    fun getFeaturedSpeakers() : List<SpeakerViewModel> {
        // Without a selected event the formatter keeps the device's default time zone, so the
        // cutoff is the device's local wall-clock time.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        if (Event.getSelectedEvent() != null) {
            dateFormat.timeZone = Event.getSelectedEventTimeZone()
        }
        val storageManager = StorageManager.getInstance()
        // An empty display name falls back to "first last". The organization prefers the person's
        // own non-empty name, then the linked organization's. A speaker with group restriction
        // rows passes the access check only if at least one restriction matches a user_groups row;
        // a speaker with no restriction rows passes it.
        val cursor = storageManager.getDatabaseQueryHelper().cursorForRawQuery(
            """
            SELECT 
                p.oid AS speaker_oid, 
                p.featured AS speaker_featured, 
                p.first_name AS speaker_first_name, 
                p.last_name AS speaker_last_name, 
                COALESCE(NULLIF(p.display_name, ''), p.first_name || ' ' || p.last_name) AS speaker_display_name, 
                p.title AS speaker_title, 
                COALESCE(NULLIF(p.organization_name, ''), NULLIF(o.organization_name, '')) AS speaker_organization_name, 
                assets.asset_url AS speaker_asset_url, 
                a.oid AS session_oid, 
                a.featured AS session_featured, 
                a.name AS session_name, 
                MIN(a.start_datetime) AS session_start_datetime, 
                a.end_datetime AS session_end_datetime 
            FROM presenters s 
            LEFT OUTER JOIN people p ON p.oid = s.person_oid 
            LEFT OUTER JOIN activities a ON a.oid = s.activity_oid 
            LEFT OUTER JOIN organizations o ON p.organization_oid = o.oid 
            LEFT OUTER JOIN assets ON assets.entity_table_name = 'people' 
                AND assets.entity_record_oid = p.oid 
                AND assets.asset_type = 'IMAGE_MAIN' 
            LEFT OUTER JOIN 
                (
                SELECT entity_record_oid, COUNT(g.oid) > 0 AS accessible 
                FROM group_restrictions gr 
                LEFT JOIN user_groups g ON (gr.group_oid = g.oid) 
                WHERE entity_table_name = 'people' 
                GROUP BY gr.entity_record_oid 
                ) gr ON p.oid = gr.entity_record_oid 
            WHERE (gr.accessible IS NULL OR gr.accessible = 1) AND p.featured = 1 AND a.end_datetime > ? 
            GROUP BY speaker_oid 
            ORDER BY session_start_datetime ASC, speaker_display_name ASC
        """.trimIndent(), arrayOf(dateFormat.format(Date())))

        val speakers = ArrayList<SpeakerViewModel>()

        // A null cursor yields an empty list, and use closes the cursor once the rows have been
        // read.
        cursor?.use {
            while (cursor.moveToNext()) {
                speakers.add(SpeakerViewModel(it))
            }
        }

        return speakers
    }
}

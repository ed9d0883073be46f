/*
 * Builds one schedule list row from a database cursor row and decides how it displays and where it
 * navigates when tapped. The init block parses the start and end strings in the selected event's
 * time zone. It fills the inherited time, day-of-week, name and location fields, works out whether
 * the location is shown, and looks up a linked Session or ScheduleItem by oid.
 * navigateToDetailPage uses whichever of those was found, with the session checked first.
 * compareTo orders rows by start time, then by name.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.database.Cursor
import android.net.Uri
import android.view.View

import com.pelnenix.bearing.client.eventguide.guide.util.ItemsRandomizer
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.ScheduleItem
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.util.getStringValue
import com.pelnenix.util.date.DateUtility

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A View Model for session items displayed in the schedule list.
 *
 * @param showDayOfWeek controls the visibility of the day of week label
 * @param showBottomPadding controls the visibility of the layout padding at the bottom of the view
 */
class ScheduleViewModel(
        cursor: Cursor,
        showDayOfWeek: Boolean = true,
        showBottomPadding: Boolean = true,
        locationDisplayMode: LocationDisplayMode = LocationDisplayMode.ALWAYS) : DatedViewModel(), ItemsRandomizer.Identifiable, Comparable<ScheduleViewModel> {

    /**
     * Parsed once in init; compareTo and the day-of-week label both rely on it.
     */
    private val startDatetime: Date
    private val endDatetime: Date
    val startTime: String
    val endTime: String
    /**
     * Row oid from the cursor, exposed through id for ItemsRandomizer.Identifiable.
     */
    private val oid: String
    private val locationOid: String?

    var session: Session? = null
        private set

    /**
     * Looked up the same way from schedule_item_oid; it is only consulted when session is null.
     */
    private var scheduleItem: ScheduleItem? = null

    /**
     * Chosen per row by the constructor, and only consulted when location_name is non-empty.
     */
    enum class LocationDisplayMode {
        /**
         * Always display the location
         */
        ALWAYS,
        /**
         * Display the location if it is present but shows no map
         */
        SHOW_IF_NO_MAP,
        /**
         * Never display the location
         */
        NONE
    }

    /**
     * The two flags are assigned first so that the SHOW_IF_NO_MAP branch below can override
     * showBottomPadding afterwards.
     */
    init {
        this.showDayOfWeek = showDayOfWeek
        this.showBottomPadding = showBottomPadding

        val startString = cursor.getStringValue("start_datetime")
        val endString = cursor.getStringValue("end_datetime")

        // Both strings must match this pattern, including three-digit milliseconds; otherwise
        // parse throws ParseException and the row cannot be built.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        // Without this the stored wall-clock times would be read in the device's zone, shifting
        // the start and end times and possibly the day label.
        formatter.timeZone = Event.getSelectedEventTimeZone()

        startDatetime = formatter.parse(startString)
        endDatetime = formatter.parse(endString)
        // The same formatted string fills both startTime and the inherited timeInfo1 slot, and end
        // time does likewise with timeInfo2.
        startTime = DateUtility.formatDate(startDatetime, getTimeFormat())
        timeInfo1 = startTime

        endTime = DateUtility.formatDate(endDatetime, getTimeFormat())
        timeInfo2 = endTime

        // The day label comes from the start only, so a row ending after midnight still shows its
        // starting day.
        dayOfWeek = getDayOfWeekFormat().format(startDatetime)

        oid = cursor.getStringValue("oid")
        name = cursor.getStringValue("name")

        val loaded = cursor.getStringValue("location_name")
        locationName = loaded

        locationOid = cursor.getStringValue("location_oid")
        // An empty location name always hides the location. Under SHOW_IF_NO_MAP, name "Hall A"
        // with a non-empty location_oid gives false, and that false also turns bottom padding off.
        showLocation = when {
            loaded.isEmpty() -> false
            locationDisplayMode == LocationDisplayMode.ALWAYS -> true
            locationDisplayMode == LocationDisplayMode.NONE -> false
            else -> {
                // location is shown only when there is no map for it
                val showLocation = locationOid.isNullOrEmpty()
                this.showBottomPadding = showLocation
                showLocation
            }
        }

        // An empty activity_oid skips the query, so session stays null.
        val activityOid = cursor.getStringValue("activity_oid")
        if (activityOid.isNotEmpty()) {
            session = Session.findFirstByCriteria(Session::class.java, "oid = ?", activityOid)
        }

        val scheduleItemOid = cursor.getStringValue("schedule_item_oid")
        if (scheduleItemOid.isNotEmpty()) {
            scheduleItem = ScheduleItem.findFirstByCriteria(ScheduleItem::class.java, "oid = ?", scheduleItemOid)
        }
    }

    override val id get() = oid

    /**
     * A session opens the activity detail, a schedule item opens the appointment detail, and a row
     * with neither does nothing.
     */
    override fun navigateToDetailPage(view: View) {
        val intent = when {
            session != null -> {
                val uri = Uri.parse("nx://detail")
                        .buildUpon()
                        .appendQueryParameter("tableName", "activities")
                        .appendQueryParameter("oid", session?.oid)
                        .toString()
                IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, uri)
            }
            scheduleItem != null -> {
                // let yields the built intent as the value of this branch.
                scheduleItem?.let {
                    val event = Event.getSelectedEvent()
                    AppointmentDetailIntentBuilder(event, it.oid, it.name, it.appointmentType).build(view.context)
                }
            }
            else -> null
        }

        if (intent != null) {
            view.context.startActivity(intent)
        }
    }

    /**
     * Rows with equal start times fall back to a case-sensitive name comparison, so "Keynote"
     * sorts before "lunch".
     */
    override fun compareTo(other: ScheduleViewModel): Int {
        return if (startDatetime == other.startDatetime) {
            name.compareTo(other.name)
        } else {
            startDatetime.compareTo(other.startDatetime)
        }
    }
}

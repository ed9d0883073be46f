package com.pelnenix.bearing.client.eventguide.myschedule

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.eventguide.schedule.ExternalAppointmentWebViewActivity
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.useCoreAppointments
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.bearing.net.NetworkAvailabilityCheck

class AppointmentDetailIntentBuilder(
    private val event: Event?,
    private val oid: String,
    private val title: String,
    private val appointmentType: String?
) {
    /**
     * Builds intent to navigate to appointment details
     */
    fun build(context: Context): Intent {

        // All four checks must pass. A null event fails the useCoreAppointments test, so the
        // Parcelable cast below only runs on a non-null event. Being offline always takes the link
        // branch.
        if (ApplicationSettings.isFeatureEnabled("core_appt_detail_view")
            && event?.useCoreAppointments() == true && appointmentType == "external"
            && NetworkAvailabilityCheck.isOnline()
        ) {
            return Intent(
                context,
                ExternalAppointmentWebViewActivity::class.java
            ).apply {
                putExtra("title", title)
                putExtra("directive", "external_view_form")
                putExtra("oid", oid)
                putExtra("com.pelnenix.activeEvent", event as Parcelable)
            }
        } else {
            val appointmentUri = Uri.parse("nx://detail").buildUpon()
                .appendQueryParameter("tableName", "schedule_items")
                .appendQueryParameter("oid", oid)
                .toString()
            return IntentBuilder()
                .buildBaseActivityIntentFromNxUrl(context, appointmentUri)
                .apply {
                    // The new-task flag lets this intent start from a context that is not an
                    // activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        }
    }
}

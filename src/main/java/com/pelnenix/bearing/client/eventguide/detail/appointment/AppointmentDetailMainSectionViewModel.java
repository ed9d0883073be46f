/*
 * Backs the main section of an appointment detail screen: it formats the date range and sets the
 * invitee state when the user accepts or declines.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.content.Context;

import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.util.date.DateUtility;

public class AppointmentDetailMainSectionViewModel{
	public Appointment appointment;

	public static AppointmentDetailMainSectionViewModel newInstance(
			Appointment appointment) {
		AppointmentDetailMainSectionViewModel vm = new AppointmentDetailMainSectionViewModel();
		vm.appointment = appointment;
		return vm;
	}

	public String getReadableAppointmentDateTime() {
		// Formats start and end in the selected event's time zone, not the device's.
		return DateUtility.formatDisplayableStartAndEndDate(
				appointment.getAppointmentStartDateTime(),
				appointment.getAppointmentEndDateTime(),
				Event.getSelectedEventTimeZone());
	}

	public void acceptAppointment(Context context) {
		// Sets the appointment's appointmentState field; saving or sending the choice is not done
		// here.
		appointment.appointmentState.set(ScheduleItemInvitee.State.ACCEPTED);
	}

	public void declineAppointment(Context context) {
		appointment.appointmentState.set(ScheduleItemInvitee.State.DECLINED);
	}
}

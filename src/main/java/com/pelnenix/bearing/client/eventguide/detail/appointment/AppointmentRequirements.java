/*
 * Gathers the checks and entry points for creating appointments in the selected event.
 * isAppointmentCreationAllowed decides whether creation is offered, from login, event settings, a
 * feature flag and the user's invitation source. handleOpenCreateAppointment opens the schedule
 * item form. handleAppointmentCreationRequest wraps a CreateAppointmentRequest in a login handler
 * chosen by the event's appointment mode and executes it. handleOpenCreateAppointment and the
 * one-argument handleAppointmentCreationRequest do nothing when no event is selected.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.myschedule.EditScheduleItemIntentBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventKt;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.request.RequestBuilder;
import com.pelnenix.bearing.client.util.requesthandler.LoginRequiredRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.OptionalLoginRequestHandler;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.TimeZone;

public class AppointmentRequirements {

	/*************************
	 * One Spot Requirements *
	 *************************/

	static void handleAppointmentCreationRequest(@Nullable String appointmentMode, @NonNull String scheduleItemOid) {
		CreateAppointmentRequest createAppointmentRequest = new CreateAppointmentRequest(scheduleItemOid);
		RequestBuilder builder = new RequestBuilder();
		// External mode chains a login-required handler with its dialog type. Any other mode,
		// including null, chains an optional-login handler keyed on the loginToSyncSchedule
		// setting.
		if("external".equals(appointmentMode)) {
			LoginRequiredRequestHandler loginHandler = new LoginRequiredRequestHandler();
			loginHandler.setLoginRequiredDialogType("sessionSchedulingDialog-general-login-required");
			builder.chainRequest(loginHandler);
		} else {
			OptionalLoginRequestHandler loginHandler = new OptionalLoginRequestHandler();
			loginHandler.setAppSettingCheckKey("loginToSyncSchedule");
			builder.chainRequest(loginHandler);
		}
		builder.build().executeRequest(createAppointmentRequest);
	}


	/********************
	 * One Spot Actions *
	 ********************/

	public static void handleOpenCreateAppointment(@NonNull Fragment fragment) {
		Event selectedEvent = Event.getSelectedEvent();
		if(selectedEvent == null) {
			return;
		}
		// The start time is computed in the event's time zone, and now is used if no start can be
		// derived.
		Date startDateTime = DateUtility.getCustomActivityStartDateTime(new Date(), TimeZone.getTimeZone(selectedEvent.getTimeZone()));
		if(startDateTime == null) {
			startDateTime = new Date();
		}

		Intent editScheduleItemIntent = EditScheduleItemIntentBuilder.newInstance(selectedEvent)
				.startDate(startDateTime)
				.title(fragment.getString(R.string.schedule_item_form_title))
				.build(fragment.getContext());

		if(editScheduleItemIntent != null) {
			// Request code 1234 lets the fragment's onActivityResult recognise this form's result.
			fragment.startActivityForResult(editScheduleItemIntent, 1234);
		}
	}


	/*********************
	 * One Spot Checking *
	 *********************/

	public static boolean isAppointmentCreationAllowed(@Nullable Event event) {
		if(event == null) {
			return false;
		}
		boolean isLoggedIn = !TextUtils.isEmpty(User.getInstance().getAccessToken());
		boolean useCoreAppointments = EventKt.useCoreAppointments(event);
		boolean isExternalBookingsEnabled = ApplicationSettings.isFeatureEnabled("ext_appts_option") &&
				"other".equals(event.getAppointmentMode());
		boolean isCoreInvitation = "CORE".equalsIgnoreCase(User.getInstance().getInvitationSource());
		// Creation is blocked whenever external bookings are on, meaning the ext_appts_option flag
		// is set and the mode is other. Otherwise it is allowed unless a logged-in user in a
		// core-appointments event has a non-CORE invitation source. For example, logged in, core
		// appointments and a non-CORE source gives false, while logged out with external bookings
		// off gives true.
		return (!isLoggedIn || !useCoreAppointments || isCoreInvitation) && !isExternalBookingsEnabled;
	}

	public static void handleAppointmentCreationRequest(String scheduleItemOid) {
		Event selectedEvent = Event.getSelectedEvent();
		if(selectedEvent != null) {
			handleAppointmentCreationRequest(selectedEvent.getAppointmentMode(), scheduleItemOid);
		}
	}

	public static void handleActivityResultToast(Context context, @StringRes int resId) {
		Event selectedEvent = Event.getSelectedEvent();
		// The toast appears only for events that use core appointments.
		if(EventKt.useCoreAppointments(selectedEvent)) {
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
		}
	}
}

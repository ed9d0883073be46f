/*
 * Backs one attendee row of an appointment detail screen for data binding. The row layout reads
 * the attendee field and calls the visibility and navigation methods. The two static binding
 * adapters fill an avatar view from an image URL or initials, and a status label from an invitee
 * state.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.glide.TintableTarget;

public class AppointmentAttendeeViewModel {
	public AppointmentAttendee attendee;

	public static AppointmentAttendeeViewModel newInstance(
			AppointmentAttendee appointmentAttendee) {
		AppointmentAttendeeViewModel vm = new AppointmentAttendeeViewModel();
		vm.attendee = appointmentAttendee;
		return vm;
	}

	/**
	 * Null or empty text hides its view entirely (GONE), so the view takes no space.
	 */
	public int getTextViewVisibility(String value) {
		if (TextUtils.isEmpty(value)) {
			return View.GONE;
		} else {
			return View.VISIBLE;
		}
	}

	public void showDetailPage(View view) {
		// An attendee without a detail URL is not opened; the method simply returns.
		if (TextUtils.isEmpty(attendee.getDetailUrl())) {
			return;
		}
		Context context = view.getContext();
		Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, attendee.getDetailUrl());
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, or Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@BindingAdapter({"avatarImageUrl", "initials"})
	public static void loadAvatarImage(
			final PersonAvatarPendingImageLayout pendingImageLayout,
			String avatarImageUrl,
			String initials
	) {
		// There are three cases. A URL loads the image while the progress bar shows; without one,
		// the initials are shown as text; without either, the default avatar drawable is used.
		if (!TextUtils.isEmpty(avatarImageUrl)) {
			pendingImageLayout.getInitialsTextView().setVisibility(View.GONE);
			pendingImageLayout.getProgressBar().setVisibility(View.VISIBLE);
			pendingImageLayout.getImageView().setVisibility(View.VISIBLE);

			ImageLoader.loadImage(
					new TintableTarget(pendingImageLayout.getImageView(), false, R.color.cc_medium_grey),
					avatarImageUrl,
					new ImageLoader.Options() {{
						// This is set inside a double-brace initialiser, an anonymous Options
						// subclass that turns on cross-fading.
						crossFade = true;
					}}
			);
		} else if (!TextUtils.isEmpty(initials)) {
			pendingImageLayout.getInitialsTextView().setText(initials);
			pendingImageLayout.getInitialsTextView().setVisibility(View.VISIBLE);
			pendingImageLayout.getProgressBar().setVisibility(View.GONE);
			pendingImageLayout.getImageView().setVisibility(View.GONE);
		} else {
			pendingImageLayout.getInitialsTextView().setVisibility(View.GONE);
			pendingImageLayout.getProgressBar().setVisibility(View.GONE);
			pendingImageLayout.getImageView().setVisibility(View.VISIBLE);
			pendingImageLayout.getImageView().setImageResource(R.drawable.default_contact_avatar);
		}
	}

	@BindingAdapter("appointmentState")
	public static void loadAppointmentState(TextView textView, ScheduleItemInvitee.State state) {
		// With no state the label is hidden, and the early return keeps it from being made visible
		// below.
		if(state == null) {
			textView.setVisibility(View.GONE);
			return;
		}
		switch(state) {
			case PENDING:
				textView.setText(R.string.universal_pending);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pending, 0, 0, 0);
				break;
			case ACCEPTED:
				textView.setText(R.string.universal_accepted);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_accepted, 0, 0, 0);
				break;
			case DECLINED:
				textView.setText(R.string.universal_declined);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_declined, 0, 0, 0);
				break;
		}
		// Only the three cases above set text and icon; any other state still becomes visible with
		// whatever the view held before.
		textView.setVisibility(View.VISIBLE);
	}
}

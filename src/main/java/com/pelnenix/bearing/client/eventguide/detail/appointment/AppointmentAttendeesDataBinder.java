/*
 * Feeds a list of appointment attendees into a RecyclerView through the shared data-bind adapter.
 * Each row inflates its binding once in newViewHolder. On every bind it gets a fresh
 * AppointmentAttendeeViewModel, plus a flag telling the layout whether it is the last row.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.databinding.AppointmentDetailRowAttendeesBinding;

import java.util.List;

public class AppointmentAttendeesDataBinder extends RecyclerViewDataBinder<AppointmentAttendeesDataBinder.ViewHolder> {

	private List<AppointmentAttendee> attendees;

	public AppointmentAttendeesDataBinder(RecyclerViewDataBindAdapter adapter, List<AppointmentAttendee> attendees) {
		super(adapter);
		this.attendees = attendees;
	}


	@Override
	public ViewHolder newViewHolder(ViewGroup parent) {
		AppointmentDetailRowAttendeesBinding rowDataBinding = AppointmentDetailRowAttendeesBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
		return new ViewHolder(rowDataBinding);
	}

	@Override
	public void bindViewHolder(ViewHolder holder, int position) {
		// The last-item flag is true only for the final position: with three attendees, position 2
		// gives 2 + 1 >= 3.
		holder.bindViewHolder(attendees.get(position), position + 1 >= getItemCount());
	}


	/*******
	 * ViewHolder
	 ********/
	static class ViewHolder extends RecyclerView.ViewHolder {
		AppointmentDetailRowAttendeesBinding binding;

		public ViewHolder(AppointmentDetailRowAttendeesBinding appointmentDetailRowAttendeesBinding) {
			super(appointmentDetailRowAttendeesBinding.getRoot());
			binding = appointmentDetailRowAttendeesBinding;
		}

		public void bindViewHolder(AppointmentAttendee appointmentAttendee, boolean isLastListItem) {
			AppointmentAttendeeViewModel attendeeViewModel = AppointmentAttendeeViewModel.newInstance(appointmentAttendee);
			binding.setViewModel(attendeeViewModel);
			binding.setIsLastListItem(isLastListItem);
			// Applies the bindings now rather than on the next frame, so a recycled row never
			// briefly shows the previous attendee.
			binding.executePendingBindings();
		}

	}

	@Override
	public int getItemCount() {
		// The count comes straight from the list passed to the constructor, so that list must not
		// be null.
		return attendees.size();
	}
}

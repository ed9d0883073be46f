package com.pelnenix.bearing.client.eventguide.detail.appointment;

import androidx.databinding.Observable;

// Reactively show changes to the appointment view model when its data changes.
class AppointmentDetailFragmentClosure extends Observable.OnPropertyChangedCallback {

	final AppointmentDetailFragment detailFragment;

	AppointmentDetailFragmentClosure(AppointmentDetailFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	/**
	 * Any property change re-renders the whole appointment from the view model's current data,
	 * whichever property changed.
	 */
	@Override
	public void onPropertyChanged(Observable observable, int i) {
		detailFragment.showAppointment(detailFragment.viewModel.getData());
	}
}

/*
 * Holds one appointment in observable fields for data binding and loads it off the main thread
 * from the data model by oid. After a load, or a restore from a saved Bundle, a callback is
 * attached to the appointment's state field. Any later state change is then copied to the self
 * attendee and sent to the server through the schedule handler. saveInstanceState and restoreState
 * share the "data" key. deleteAppointment removes the appointment in the background and can finish
 * the given activity.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AppointmentViewModel {

    String TAG = AppointmentViewModel.class.getSimpleName();

    public ObservableField<Appointment> appointment = new ObservableField<>();
    public ObservableBoolean dataLoading = new ObservableBoolean(false);
    final String oid;
    final AppointmentDataModel dataModel;

    private MyScheduleHandler handler = new MyScheduleHandler();

    public AppointmentViewModel(String oid, AppointmentDataModel dataModel) {
        super();
        this.oid = oid;
        this.dataModel = dataModel;
    }

    /**
     * Returns a new callback on each call. When the appointment's state field changes, it passes
     * the new value to updateAppointmentState, so a change made from the bound UI reaches the self
     * attendee and the server.
     */
    final Observable.OnPropertyChangedCallback getAppointmentStateChangedCallback() {
        return new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                updateAppointmentState(appointment.get().appointmentState.get());
            }
        };
    }

    /**
     * Skips the load when an appointment is already held, unless force is true. dataLoading stays
     * true from just before the background fetch until its result is stored.
     */
    public void loadData(boolean force) {
        if (appointment.get() == null || force) {
            // Runs on THREAD_POOL_EXECUTOR, so this load runs in parallel with other AsyncTasks
            // instead of queueing behind them.
            new AsyncTask<Void, Void, Appointment>() {
                @Override
                protected void onPreExecute() {
                    dataLoading.set(true);
                }

                @Override
                protected Appointment doInBackground(Void... voids) {
                    return dataModel.createAppointment(oid);
                }

                @Override
                protected void onPostExecute(Appointment result) {
                    dataLoading.set(false);
                    appointment.set(result);
                    // A null result leaves appointment null and attaches no callback, so a later
                    // loadData(false) fetches again.
                    if (appointment.get() != null) {
                        appointment.get().appointmentState.addOnPropertyChangedCallback(getAppointmentStateChangedCallback());
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A null Bundle leaves the current appointment untouched. Otherwise the value saved under
     * "data" replaces it, and the state callback is attached to it so its state changes are still
     * pushed.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            appointment.set((Appointment) savedInstanceState.getParcelable("data"));
            if (appointment.get() != null) {
                appointment.get().appointmentState.addOnPropertyChangedCallback(getAppointmentStateChangedCallback());
            }
        }
    }

    public void saveInstanceState(Bundle outState) {
        outState.putParcelable("data", getData());
    }

    /**
     * Expects a loaded appointment. ObservableField.set notifies only when the value changes, so
     * writing the same state back when called from the state callback does not fire the callback
     * again.
     */
    public void updateAppointmentState(ScheduleItemInvitee.State state) {
        // local model storage
        appointment.get().appointmentState.set(state);

        // local self model storage
        AppointmentAttendee self = appointment.get().getSelf();
        if (self != null) {
            self.appointmentState.set(state);
        }

        // server request
        handler.updateInviteeAsync(oid, User.getInstance().getIdent(), state, TrackedParameterContext.ACTION_CONTEXT_DETAIL);
    }

    public Appointment getData() {
        return appointment != null ? appointment.get() : null;
    }

    /**
     * The delete runs in the background with the oid and this class's TAG. On success the given
     * activity is finished; a null context just stops there.
     */
    public void deleteAppointment(@Nullable final Activity context) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                return dataModel.deleteAppointment(oid, AppointmentViewModel.this.TAG);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    if (context == null) {
                        return;
                    }
                    // handle finish for non fragment
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.finish();
                        }
                    });
                }
            }
        }.execute(oid);
    }
}

/*
 * Backs one row of the invitations list, adding button logic and schedule updates on top of the
 * inherited appointment detail view model. Accept and decline each run the parent's handling
 * first, then ask MyScheduleHandler to record the current user's new invitee state for this
 * appointment's oid, asynchronously. Decline and edit also send a local broadcast that carries the
 * appointment. The right-button action, its label and the left-button visibility all branch on the
 * same two facts: whether the user is the requester, and the appointment's state. Every method
 * reads the inherited appointment field, so it must be set first, as newInstance does.
 */
package com.pelnenix.bearing.client.eventguide.invitations.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * View model for an item in the invitations list.
 */
public class InvitationsListItemViewModel extends AppointmentDetailMainSectionViewModel {

    private MyScheduleHandler handler;

    public InvitationsListItemViewModel()
    {
        handler = new MyScheduleHandler();
    }

    /**
     * The no-argument constructor leaves the appointment unset, so this factory is the path that
     * yields a usable instance.
     */
    public static InvitationsListItemViewModel newInstance(Appointment appointment) {

        InvitationsListItemViewModel viewModel = new InvitationsListItemViewModel();
        viewModel.appointment = appointment;
        return viewModel;
    }

    @Override
    public void acceptAppointment(Context context)
    {
        super.acceptAppointment(context);
        // The update is tagged with the invitation action context and keyed by the appointment oid
        // plus the current user's ident; it is not awaited.
        handler.updateInviteeAsync(appointment.getOid(), User.getInstance().getIdent(),
        ScheduleItemInvitee.State.ACCEPTED, TrackedParameterContext.ACTION_CONTEXT_INVITATION);
    }

    private void sendAppointmentNotification(@NonNull Context context,
                                             @NonNull String notification)
    {
        // Broadcast the appointment locally with the given action
        Intent actionIntent = new Intent(notification);
        // Receivers must read the appointment back under this exact extra key;
        // LocalBroadcastManager delivers only within this app's process.
        actionIntent.putExtra("com.pelnenix.notifications.data.appointment", appointment);
        LocalBroadcastManager.getInstance(context).sendBroadcast(actionIntent);
    }

    @Override
    public void declineAppointment(Context context)
    {
        super.declineAppointment(context);
        handler.updateInviteeAsync(appointment.getOid(), User.getInstance().getIdent(),
        ScheduleItemInvitee.State.DECLINED, TrackedParameterContext.ACTION_CONTEXT_INVITATION);
        // This broadcast goes out right after the asynchronous update is queued, so listeners may
        // see it before the server change completes.
        sendAppointmentNotification(context, "com.pelnenix.nofitication.appointment.declined");
    }

    void editAppointment(Context context)
    {
        sendAppointmentNotification(context, "com.pelnenix.appointment.edit");
    }

    /**
     * A requester gets edit. Otherwise the button toggles: a DECLINED invitation is accepted, and
     * any other state (PENDING, ACCEPTED, or none) is declined, matching the labels from
     * getRightButtonText.
     */
    public void rightButtonAction(Context context)
    {
        if (appointment.isSelfRequester()) {
            editAppointment(context);
        } else {
            ScheduleItemInvitee.State state = appointment.appointmentState.get();

            if (ScheduleItemInvitee.State.DECLINED.equals(state))
                acceptAppointment(context);
            else
                declineAppointment(context);
        }
    }


    public int getLeftButtonVisibility()
    {
        // The left button shows only for a PENDING invitation that the user did not request; every
        // other combination hides it.
        if ((appointment.appointmentState.get() != ScheduleItemInvitee.State.PENDING) || appointment.isSelfRequester()) {
            return View.GONE;
        } else {
            return View.VISIBLE;
        }

    }

    public int getRightButtonText()
    {
        if (appointment.isSelfRequester()) {
            return R.string.universal_edit;
        } else if (appointment.appointmentState.get() == ScheduleItemInvitee.State.DECLINED) {
            return R.string.schedule_schedule_item_accept_button;

        } else {
            return R.string.schedule_schedule_item_decline_button;
        }
    }

    public String getAppointmentRequestersName() {
        // With no requesters this returns an empty string; otherwise it returns the first
        // requester's name, which assumes the list holds AppointmentAttendee entries.
        return appointment.getRequesters().size() > 0 ? ((AppointmentAttendee) appointment.getRequesters().get(0)).getName() : "";
    }

    public void navigateToDetailPage(Context context) {
        // The detail screen is built for the globally selected event, not one stored on this item.
        context.startActivity(new AppointmentDetailIntentBuilder (Event.getSelectedEvent(), this.appointment.getOid(), this.appointment.getName(), this.appointment.getAppointmentType())
            .build(context));
    }
}

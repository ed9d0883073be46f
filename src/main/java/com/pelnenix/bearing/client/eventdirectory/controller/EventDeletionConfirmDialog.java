/*
 * Asks the user to confirm deleting one LightWeightEvent, which newInstance passes in as a
 * Parcelable argument. The dialog deletes nothing itself: OK only hands the event to an
 * OnDeletedListener, and every dismissal calls an OnDismissedListener. Callers must set both
 * listeners through the setters. They live in plain fields, not in the arguments, so a recreated
 * fragment has none and its clicks do nothing.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class EventDeletionConfirmDialog extends DialogFragment implements TraceFieldInterface {
    public static final String TAG = "EventDeletionConfirmDialog";
    /**
     * The event stays null until onCreateDialog reads it back from the arguments.
     */
    LightWeightEvent lightWeightEvent;
    OnDeletedListener onDeletedListener;
    OnDismissedListener onDismissedListener;

    public interface OnDismissedListener {
        void onDialogDismissed();
    }

    public interface OnDeletedListener {
        void onEventDeleted(LightWeightEvent lightWeightEvent);
    }

    public static EventDeletionConfirmDialog newInstance(@NonNull LightWeightEvent lightWeightEvent) {
        EventDeletionConfirmDialog eventDeletionConfirmDialog = new EventDeletionConfirmDialog();
        Bundle extras = new Bundle();
        extras.putParcelable("lightWeightEvent", lightWeightEvent);
        eventDeletionConfirmDialog.setArguments(extras);
        return eventDeletionConfirmDialog;
    }

    @Override @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This needs the "lightWeightEvent" argument that newInstance stores.
        lightWeightEvent = getArguments().getParcelable("lightWeightEvent");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.universal_ok, getOnClickListener());
        // A null listener means Cancel only closes the dialog, and no delete callback runs.
        builder.setNegativeButton(R.string.universal_cancel, null);
        builder.setTitle(R.string.universal_are_you_sure);
        builder.setMessage(R.string.directory_event_deletion_dialog_message);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on any dismissal, whether OK, Cancel, back or an outside touch, so a caller
        // gets this callback even after confirming.
        if (onDismissedListener != null) {
            onDismissedListener.onDialogDismissed();
        }
    }

    public void setOnDismissedListener(OnDismissedListener onDismissedListener) {
        this.onDismissedListener = onDismissedListener;
    }

    public void setOnDeletedListener(OnDeletedListener onDeletedListener) {
        this.onDeletedListener = onDeletedListener;
    }

    private DialogInterface.OnClickListener getOnClickListener() {
        return (dialogInterface, i) -> {
            // With no listener set, confirming has no effect beyond closing the dialog.
            if (onDeletedListener != null) {
                onDeletedListener.onEventDeleted(lightWeightEvent);
            }
        };
    }

    // Required by TraceFieldInterface; no trace is kept here.
    @Override
    public void _nr_setTrace(Trace trace) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

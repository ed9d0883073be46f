/*
 * Builds a confirmation dialog for exporting the schedule to the device calendar. Cancel only
 * dismisses it. The export button, when the hosting activity is both a ManagedPermissionActivity
 * and an AViewController, asks that activity's permission manager for calendar read and write
 * access and passes a WriteCalendarPermissionDelegate to handle the outcome.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.myschedule.export.WriteCalendarPermissionDelegate;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class ExportCalendarDialogFragment extends DialogFragment implements TraceFieldInterface {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built fresh on each onCreateDialog call, using the hosting activity as its
        // context.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.schedule_my_schedule_export_title)
                .setMessage(R.string.schedule_my_schedule_export_confirmation)
                .setNegativeButton(R.string.universal_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .setPositiveButton(getString(R.string.schedule_my_schedule_export_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both type checks are needed because the activity is cast to each
                                // type below; if either fails, the click does nothing beyond the
                                // dialog's own dismissal.
                                if (getActivity() instanceof ManagedPermissionActivity && getActivity() instanceof AViewController) {
                                    // The same array goes to the delegate and to the request, so
                                    // both see the same permission set.
                                    String[] permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

                                    // The action bar color is handed to the delegate, which
                                    // receives it along with the context and permissions.
                                    int color = ((AViewController) getActivity()).getActionBarBackgroundColor();

                                    WriteCalendarPermissionDelegate permissionRequestDelegate = new WriteCalendarPermissionDelegate(getContext(), permissions, color);

                                    // set off the request, and set the delegate to do what's needed.
                                    ((ManagedPermissionActivity) getActivity()).getPermissionManager()
                                            .requestPermissions(35, permissions, permissionRequestDelegate, "");
                                }
                            }
                        }
                ).create();
        return dialog;
    }

    /**
     * TraceFieldInterface requires this method; the trace passed in is ignored.
     */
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

/*
 * Explains the beacon-based event experience and, once the user answers, asks for coarse location
 * permission and starts beacon monitoring for the active event. When Bluetooth exists but is off,
 * the positive button turns it on before the permission step and the negative button only
 * dismisses; otherwise a single button goes straight to the permission step.
 */
package com.pelnenix.bearing.beacons;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class EnableBluetoothDialog extends DialogFragment implements TraceFieldInterface {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.bluetooth_custom_event_experience_title));
        builder.setMessage(getString(R.string.bluetooth_custom_event_experience));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has a null adapter and gets the same single-button dialog as
        // one with Bluetooth already on.
        if (adapter != null && !adapter.isEnabled()) {
            builder.setPositiveButton(getString(R.string.enable_bluetooth), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // enable only starts turning Bluetooth on and returns before the radio is
                    // ready; the permission request follows at once.
                    adapter.enable();
                    getPermission();
                }
            });
            // Declining here skips the permission step, so monitoring is not started from this
            // dialog.
            builder.setNegativeButton(ApplicationDelegate.getContext().getString(R.string.no_thanks), null);
        } else {
            builder.setNegativeButton(ApplicationDelegate.getContext().getString(R.string.got_it), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getPermission();
                }
            });
        }
        return builder.create();
    }

    private void getPermission() {
        PermissionDelegate permissionDelegate = new PermissionDelegate(
                getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) {
            @Override
            public void onPermissionGranted() {
                // Runs only after the permission manager reports the grant, passing this fragment
                // to look up the active event.
                BeaconMonitoringService.startService(ApplicationDelegate.getContext(), "dialog prompted", ActiveEventHelper.getActiveEvent(EnableBluetoothDialog.this));
            }
        };
        // The request is made only when the host activity is a ManagedPermissionActivity; in any
        // other host no permission is requested and monitoring does not start.
        if(getActivity() instanceof ManagedPermissionActivity) {
            ((ManagedPermissionActivity)getActivity()).getPermissionManager().requestPermission(33, Manifest.permission.ACCESS_COARSE_LOCATION, permissionDelegate);
        }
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

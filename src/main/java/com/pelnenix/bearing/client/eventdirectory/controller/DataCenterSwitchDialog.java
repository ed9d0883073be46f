/*
 * Shows a two-button alert whose title, message, button labels and actions all depend on an
 * integer "type" that newInstance stores in the fragment arguments. Both onCreateDialog and the
 * click listener read that value again, so the text and the behaviour always agree. Type 1 picks
 * the "us" or "eu" data center and sends the user to login. Type 2 logs out first, then toggles
 * the data center and either redirects to login or shows a connectivity dialog. Type 3 toggles and
 * reruns the host's search. The selected data center kept by PreferencesHelper is the state all
 * three share.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class DataCenterSwitchDialog extends DialogFragment implements TraceFieldInterface {

    /**
     * The type is kept in the arguments Bundle rather than in a field, so it is still there when
     * the framework recreates the fragment.
     */
    public static DataCenterSwitchDialog newInstance(int type) {
        DataCenterSwitchDialog dataCenterSwitchDialog = new DataCenterSwitchDialog();
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        dataCenterSwitchDialog.setArguments(extras);
        return dataCenterSwitchDialog;
    }

    @Override @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = null;
        String message = null;
        String positiveButtonText = null;
        // This needs arguments set by newInstance; a fragment built any other way has a null
        // getArguments() here.
        int type = getArguments().getInt("type");
        String negativeButtonText = null;

        // type: 1 = planner login, 2 = planner switch confirmation, 3 = attendee switch
        switch (type) {
            case 1:
                title = getString(R.string.data_center_planner_login_dialog_title);
                message = getString(R.string.data_center_planner_login_dialog_message);
                positiveButtonText = getString(R.string.data_center_planner_login_dialog_us_button);
                negativeButtonText = getString(R.string.data_center_planner_login_dialog_eu_button);
                break;
            case 2:
                title = getString(R.string.data_center_planner_switch_dialog_title);
                message = getString(R.string.data_center_planner_switch_dialog_message);
                positiveButtonText = getString(R.string.universal_switch);
                negativeButtonText = getString(R.string.universal_cancel);
                break;
            case 3:
                title = getString(R.string.data_center_attendee_switch_dialog_title);
                // Only a stored value of exactly "us" picks the switch-to-EU text; any other value
                // gets the switch-to-US text.
                if ("us".equals(PreferencesHelper.getSelectedAppDataCenter())) {
                    message = getString(R.string.data_center_attendee_switch_dialog_to_eu_message);
                } else {
                    message = getString(R.string.data_center_attendee_switch_dialog_to_us_message);
                }
                positiveButtonText = getString(R.string.universal_switch);
                negativeButtonText = getString(R.string.universal_cancel);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons share one listener, which uses the button id it receives to tell them
        // apart.
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(positiveButtonText, getOnClickListener())
                .setNegativeButton(negativeButtonText, getOnClickListener());

        return builder.create();
    }

    private DialogInterface.OnClickListener getOnClickListener() {
        return (dialogInterface, i) -> {
            // The click can arrive after the fragment has detached, when getActivity() is null, so
            // it returns before doing anything.
            if(getActivity() == null) return;
            int type = getArguments().getInt("type");

            switch (type) {
                case 1:
                    // Type 1 saves whichever data center was chosen, then redirects to login after
                    // either button.
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        PreferencesHelper.setSelectedAppDataCenter("us");
                    } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                        PreferencesHelper.setSelectedAppDataCenter("eu");
                    }
                    AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
                    // The drawer is closed only on phones, and only when the host is an
                    // EventDirectoryController.
                    if(!ApplicationDelegate.isTablet() && getActivity() instanceof EventDirectoryController) {
                        ((EventDirectoryController) getActivity()).closeDrawer();
                    }
                    break;
                case 2:
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        // The activity is held in a local so the logout callback still has it even
                        // if the fragment detaches before logout finishes.
                        FragmentActivity activity = getActivity();
                        AuthenticationHelper.logOut(activity, () -> {
                            // The toggle runs inside the logout callback, so the data center
                            // changes only after logout completes.
                            PreferencesHelper.toggleDataCenter();
                            if (NetworkAvailabilityCheck.isNetworkAvailable()) {
                                AuthenticationHelper.redirectActivityToLoginPage(activity, false, false);
                            } else {
                                SimpleAlertDialogBuilder.showCheckConnectivityDialog(activity);
                            }
                        });
                    }
                    break;
                case 3:
                    // Type 3 does not log out; the toggle takes effect immediately, and an
                    // EventDirectoryController host reruns its search. Cancel in types 2 and 3
                    // only closes the dialog.
                    if(i == DialogInterface.BUTTON_POSITIVE) {
                        PreferencesHelper.toggleDataCenter();
                        if(getActivity() instanceof EventDirectoryController) {
                            ((EventDirectoryController) getActivity()).submitSearch();
                        }
                    }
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

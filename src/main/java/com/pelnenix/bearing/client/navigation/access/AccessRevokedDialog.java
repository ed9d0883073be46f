package com.pelnenix.bearing.client.navigation.access;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * A presentation of the AlertDialog displayed to the user
 * when it is determined they no longer have access
 * Upon displaying this dialog, we must forcefully log
 * them out
 */
public class AccessRevokedDialog extends DialogFragment {

    // Nothing interesting in this class
    // Just override the onCreateDialog and create our OK button
    // that forcefully logs them out. Since they have already
    // had their access revoked, this is the best we can do
    // to remove them from the app

    public static final String FRAGMENT_TAG = "AccessRevokedDialog";

    /**
     * The dialog cannot be dismissed by back press or an outside touch. The OK button is the only
     * way out, and that always logs the user out.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());

        // The positive button, is our 'OK', whenever they click this, we'll log them out
        alertDialogBuilder.setPositiveButton(R.string.universal_ok, (dialogInterface, i) -> {
            // A GuideActivity host logs out through its own logOut. Any other host, or none, falls
            // back to AuthenticationHelper with null arguments.
            if (getActivity() instanceof GuideActivity) {
                ((GuideActivity) getActivity()).logOut();
            } else {
                AuthenticationHelper.logOut(null, null);
            }
        });

        // Set the title and message
        alertDialogBuilder.setTitle(R.string.user_revoked_access_alert_title);
        alertDialogBuilder.setMessage(R.string.user_revoked_access_alert_message);

        // This dialog should not be cancelable
        setCancelable(false);

        // Build
        return alertDialogBuilder.create();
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

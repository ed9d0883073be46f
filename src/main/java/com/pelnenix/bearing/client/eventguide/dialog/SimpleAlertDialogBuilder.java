package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.R;

/**
 * Plain one-button alerts, shown at once over the given activity or context.
 */
public class SimpleAlertDialogBuilder {

    private SimpleAlertDialogBuilder() {
    }

    /** Tells the user to check the network connection. */
    public static void showCheckConnectivityDialog(@Nullable Activity activity) {
        showSingleButtonDialog(activity, R.string.universal_connection_failure, R.string.universal_check_connectivity, R.string.universal_ok);
    }

    /** Tells the user that a link can't be opened. */
    public static void showInvalidURLDialog(@Nullable Context context) {
        showSingleButtonDialog(context, R.string.universal_error, R.string.universal_invalid_url, R.string.universal_ok);
    }

    public static void showSingleButtonDialog(@Nullable Context context, @StringRes int title, @StringRes int message, @StringRes int button) {
        if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }
}

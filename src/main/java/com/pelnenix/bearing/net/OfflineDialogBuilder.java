/*
 * Builds and shows an alert dialog saying the device is offline. The static helpers fill in a
 * default title and message string resource when the caller leaves them out. They then build the
 * dialog through the inherited buildDialog with a single OK button and show it on the given
 * FragmentManager under the tag "alertDialog".
 */
package com.pelnenix.bearing.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;

public final class OfflineDialogBuilder extends AccessDialogBuilder {
    private int title = 0;
    private int message = 0;

    public OfflineDialogBuilder(int title, int message) {
        super(null);
        this.title = title;
        this.message = message;
    }

    public static AlertDialogFragment defaultOfflineAlert(@NonNull FragmentManager fm) {
        return offlineAlert(fm, R.string.universal_device_offline_check_again);
    }

    public static AlertDialogFragment offlineAlert(@NonNull FragmentManager fm, @StringRes int message) {
        return offlineAlert(fm, R.string.universal_device_offline_header, message);
    }

    public static AlertDialogFragment offlineAlert(@NonNull FragmentManager fm, @StringRes int title, @StringRes int message) {
        AlertDialogFragment dialog = new OfflineDialogBuilder(title, message).build();
        // The dialog is shown before it is returned, so callers receive a dialog that is already
        // displayed.
        dialog.show(fm, "alertDialog");
        return dialog;
    }

    @Override
    @Nullable
    public AlertDialogFragment build() {
        return buildDialog(title, message, R.string.universal_ok, -1, null);
    }
}

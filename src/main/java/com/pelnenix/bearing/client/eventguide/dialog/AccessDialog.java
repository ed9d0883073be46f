/*
 * Builds an AlertDialogFragment that may also be made non-cancelable, and tags it with an access
 * type stored as the enum's name in its arguments, so the type stays with the other arguments when
 * the fragment is re-created.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;

/**
 * The alert telling the user about missing or revoked access; its {@link AccessDialogBuilder.Type} is kept in the
 * arguments under {@code accessDialogType}.
 */
public class AccessDialog extends AlertDialogFragment {

    public static AccessDialog buildDialog(@StringRes int title, @StringRes int message, @StringRes int positive, @StringRes int negative,
                                           @Nullable DialogOnClickListener delegate, boolean cancelable) {
        AccessDialog dialog = new AccessDialog();
        dialog.setDelegate(delegate);
        dialog.setArguments(title, message, positive, negative);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setType(@NonNull AccessDialogBuilder.Type type) {
        // Writes into any existing bundle, so setType and the superclass's setArguments can be
        // called in either order without dropping the texts or the type.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putString("accessDialogType", type.name());
        setArguments(arguments);
    }
}

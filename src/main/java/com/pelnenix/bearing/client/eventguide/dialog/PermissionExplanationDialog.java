/*
 * Shows a permission explanation as a message with one positive button. It keeps its own strings,
 * not resource ids, in the arguments and builds the alert itself instead of using the superclass's
 * resource-id layout. The positive click goes to the delegate held by the superclass.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

/**
 * Explains why the app asks for a permission; its one button continues to the system's permission request.
 */
public class PermissionExplanationDialog extends AlertDialogFragment {

    private static final String EXPLANATION = "explanation";
    private static final String POSITIVE_TEXT = "positiveText";

    /**
     * @return the dialog, or null without an explanation
     */
    @Nullable
    public static PermissionExplanationDialog buildPermissionDialog(@Nullable String explanation, @Nullable String positive,
                                                                    @Nullable DialogOnClickListener delegate, boolean cancelable) {
        // A null or empty explanation gives no dialog, so callers must handle a null result.
        if (TextUtils.isEmpty(explanation)) {
            return null;
        }
        PermissionExplanationDialog dialog = new PermissionExplanationDialog();
        Bundle arguments = new Bundle();
        arguments.putString(EXPLANATION, explanation);
        arguments.putString(POSITIVE_TEXT, positive);
        dialog.setArguments(arguments);
        dialog.setDelegate(delegate);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // buildPermissionDialog always sets arguments; requireArguments throws
        // IllegalStateException when a fragment made some other way has none.
        Bundle arguments = requireArguments();
        String positive = arguments.getString(POSITIVE_TEXT);
        return new AlertDialog.Builder(requireActivity())
                .setMessage(arguments.getString(EXPLANATION))
                .setPositiveButton(TextUtils.isEmpty(positive) ? getString(android.R.string.ok) : positive, (dialogInterface, which) -> {
                    if (getDelegate() != null) {
                        getDelegate().doPositiveClick(this);
                    }
                })
                .create();
    }
}

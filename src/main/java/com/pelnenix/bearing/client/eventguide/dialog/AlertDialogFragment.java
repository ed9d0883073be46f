/*
 * Shows an alert whose texts are string resource ids kept in the fragment's arguments and read
 * back in onCreateDialog, so they survive a re-creation, while the click listener is a plain field
 * that does not. Callers build it with buildDialog or buildAndShowDialog, which set the delegate
 * first and the arguments second, then show it under TAG. Each part is added only when its id is
 * above zero, and a button click goes to the delegate if one is set at the time of the click.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * An alert with a title, a message, a positive and an optional negative button (string resources; -1 or 0 for none),
 * whose clicks go to a {@link DialogOnClickListener}. Callers may add their own values to {@link #getArguments()}.
 */
public class AlertDialogFragment extends DialogFragment {

    public static final String TAG = "alertDialog";

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    /**
     * Held only by this instance, so a fragment the system re-creates starts with none until
     * setDelegate is called again.
     */
    private DialogOnClickListener delegate;

    /** Receives the button clicks of an {@link AlertDialogFragment}. */
    public abstract static class DialogOnClickListener {
        public void doPositiveClick(AlertDialogFragment dialog) {
        }

        public void doNegativeClick(AlertDialogFragment dialog) {
        }
    }

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public static AlertDialogFragment buildDialog(@StringRes int title, @StringRes int message, @StringRes int positive,
                                                  @Nullable DialogOnClickListener delegate) {
        AlertDialogFragment dialog = newInstance();
        dialog.setDelegate(delegate);
        // Passing -1 as the negative id leaves the alert with only its positive button.
        dialog.setArguments(title, message, positive, -1);
        return dialog;
    }

    /**
     * Shows a one-button alert over the activity.
     *
     * @return the dialog, or null when there is no activity to show it
     */
    @Nullable
    public static AlertDialogFragment buildAndShowDialog(@StringRes int title, @StringRes int message, @StringRes int positive,
                                                         @Nullable FragmentActivity activity, @Nullable DialogOnClickListener delegate) {
        // A missing or finishing activity gets no dialog, and the caller gets null to tell it so.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialogFragment dialog = buildDialog(title, message, positive, delegate);
        dialog.show(activity.getSupportFragmentManager());
        return dialog;
    }

    public void setDelegate(@Nullable DialogOnClickListener delegate) {
        this.delegate = delegate;
    }

    @Nullable
    protected DialogOnClickListener getDelegate() {
        return delegate;
    }

    public void setArguments(@StringRes int title, @StringRes int message, @StringRes int positive, @StringRes int negative) {
        // Writes into the existing bundle when there is one, so values such as the access type
        // stay beside the four ids.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putInt(TITLE, title);
        arguments.putInt(MESSAGE, message);
        arguments.putInt(POSITIVE, positive);
        arguments.putInt(NEGATIVE, negative);
        setArguments(arguments);
    }

    public void show(@NonNull FragmentManager manager) {
        // Every alert shown this way shares TAG, which is also the tag ListDialogFragment uses.
        show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // getInt gives 0 for a missing key, so an absent or non-positive id (0 or -1) leaves that
        // part out; for example, a negative id of -1 gives no negative button.
        if (arguments.getInt(TITLE) > 0) {
            builder.setTitle(arguments.getInt(TITLE));
        }
        if (arguments.getInt(MESSAGE) > 0) {
            builder.setMessage(arguments.getInt(MESSAGE));
        }
        if (arguments.getInt(POSITIVE) > 0) {
            builder.setPositiveButton(arguments.getInt(POSITIVE), (dialogInterface, which) -> {
                // The delegate is read when the button is clicked, not when the dialog is built,
                // so a delegate set later still gets the click.
                if (delegate != null) {
                    delegate.doPositiveClick(this);
                }
            });
        }
        if (arguments.getInt(NEGATIVE) > 0) {
            builder.setNegativeButton(arguments.getInt(NEGATIVE), (dialogInterface, which) -> {
                if (delegate != null) {
                    delegate.doNegativeClick(this);
                }
            });
        }
        return builder.create();
    }
}

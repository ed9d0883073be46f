package com.pelnenix.bearing.client.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler;

/**
 * An alert with a title, a message and up to two buttons (string resources) whose clicks run a
 * {@link RequestHandler} chain with the main {@link Request}. Before the chain runs, the request is given the button
 * that was pressed ({@link Request#setDialogResponse(int)}, {@link DialogInterface#BUTTON_POSITIVE} or
 * {@link DialogInterface#BUTTON_NEGATIVE}), so a handler that showed this dialog can read the answer when it runs
 * again. Closing the dialog with back or a tap outside cancels the main request
 * ({@link Request#onRequestCancelled()}).
 * <p>
 * Handlers and the request are Parcelable and kept in the arguments, so they survive a re-creation of the fragment.
 * Build one with {@link Builder}.
 */
public class DefaultAlertDialogFragment extends DialogFragment {

    public static final String TAG = "defaultAlertDialog";

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE_TEXT = "positiveText";
    private static final String NEGATIVE_TEXT = "negativeText";
    private static final String POSITIVE_HANDLER = "positiveRequestHandler";
    private static final String NEGATIVE_HANDLER = "negativeRequestHandler";
    private static final String MAIN_REQUEST = "mainRequest";

    /** Collects the texts, the handlers and the request of a {@link DefaultAlertDialogFragment}. */
    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder setTitle(@StringRes int title) {
            arguments.putInt(TITLE, title);
            return this;
        }

        public Builder setMessage(@StringRes int message) {
            arguments.putInt(MESSAGE, message);
            return this;
        }

        public Builder setPositiveButtonText(@StringRes int positive) {
            arguments.putInt(POSITIVE_TEXT, positive);
            return this;
        }

        public Builder setNegativeButtonText(@StringRes int negative) {
            arguments.putInt(NEGATIVE_TEXT, negative);
            return this;
        }

        /** The chain run when the positive button is pressed. */
        public Builder setPositiveRequestHandler(@Nullable RequestHandler handler) {
            arguments.putParcelable(POSITIVE_HANDLER, handler);
            return this;
        }

        /** The chain run when the negative button is pressed. */
        public Builder setNegativeRequestHandler(@Nullable RequestHandler handler) {
            arguments.putParcelable(NEGATIVE_HANDLER, handler);
            return this;
        }

        /** The request handed to the handlers; without one they run with a null request. */
        public Builder setMainRequest(@Nullable Request request) {
            arguments.putParcelable(MAIN_REQUEST, request);
            return this;
        }

        @NonNull
        public DefaultAlertDialogFragment build() {
            DefaultAlertDialogFragment dialog = new DefaultAlertDialogFragment();
            dialog.setArguments(new Bundle(arguments));
            return dialog;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (arguments.getInt(TITLE) > 0) {
            builder.setTitle(arguments.getInt(TITLE));
        }
        if (arguments.getInt(MESSAGE) > 0) {
            builder.setMessage(arguments.getInt(MESSAGE));
        }
        boolean hasButton = false;
        if (arguments.getInt(POSITIVE_TEXT) > 0) {
            builder.setPositiveButton(arguments.getInt(POSITIVE_TEXT),
                    (dialogInterface, which) -> runRequestHandler(POSITIVE_HANDLER, DialogInterface.BUTTON_POSITIVE));
            hasButton = true;
        }
        if (arguments.getInt(NEGATIVE_TEXT) > 0) {
            builder.setNegativeButton(arguments.getInt(NEGATIVE_TEXT),
                    (dialogInterface, which) -> runRequestHandler(NEGATIVE_HANDLER, DialogInterface.BUTTON_NEGATIVE));
            hasButton = true;
        }
        if (!hasButton) {
            // never leave the user without a way out of the dialog
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Request request = getMainRequest();
        if (request != null) {
            request.onRequestCancelled();
        }
    }

    /**
     * Hands the pressed button to the main request and runs the handler kept under the key, if any.
     */
    private void runRequestHandler(@NonNull String handlerKey, int which) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        arguments.setClassLoader(RequestHandler.class.getClassLoader());
        RequestHandler handler = arguments.getParcelable(handlerKey);
        Request request = getMainRequest();
        if (request != null) {
            request.setDialogResponse(which);
        }
        if (handler != null) {
            handler.executeRequest(request);
        }
    }

    @Nullable
    private Request getMainRequest() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        arguments.setClassLoader(Request.class.getClassLoader());
        return arguments.getParcelable(MAIN_REQUEST);
    }
}

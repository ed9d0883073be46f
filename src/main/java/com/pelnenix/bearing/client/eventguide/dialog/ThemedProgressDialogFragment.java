/*
 * Builds a progress dialog in code: an indeterminate spinner beside a title in a horizontal row,
 * wrapped in an AlertDialog that a touch outside can't dismiss. The title is kept in the arguments
 * so a re-created dialog shows it again. setTitle also writes straight to the live title view
 * while one exists, and onDestroyView drops that view so later titles only go to the arguments.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog in the activity's alert theme with a spinning progress indicator and a title, e.g. while a file downloads
 * or a photo uploads. Back cancels it and calls the listener set with {@link #setOnCancelListener}; that listener
 * is not kept over a re-creation, the title is (arguments).
 */
public class ThemedProgressDialogFragment extends DialogFragment {

    /** The tag callers show it under and look it up by. */
    public static final String TAG = "themed_progress_dialog_fragment";

    private static final String TITLE = "title";

    private DialogInterface.OnCancelListener onCancelListener;
    private TextView titleView;

    public void setTitle(@Nullable String title) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putString(TITLE, title);
        } else if (!isStateSaved()) {
            arguments = new Bundle();
            arguments.putString(TITLE, title);
            setArguments(arguments);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireActivity();
        // 24dp converted to pixels, used for the outer padding and for the gap before the title;
        // for example, a density of 1.5 gives 36 px.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setPadding(padding, 0, 0, 0);
        Bundle arguments = getArguments();
        titleView.setText(arguments != null ? arguments.getString(TITLE) : null);
        // A width of 0 with weight 1 lets the title take the rest of the row after the spinner.
        content.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        AlertDialog dialog = new AlertDialog.Builder(context).setView(content).create();
        // With outside touches ignored, back or a call to cancel is what dismisses it, and both
        // reach onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view of the destroyed dialog so setTitle stops writing to it; the next
        // onCreateDialog makes a new one.
        titleView = null;
        super.onDestroyView();
    }
}

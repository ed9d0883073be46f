/*
 * Shows a single-choice dialog of reminder intervals for the remindable stored in the fragment's
 * arguments, and preselects the interval matching an existing reminder. Call setRemindable before
 * the dialog is shown, because onCreateDialog reads the remindable back with requireArguments. A
 * tap applies the choice through ReminderManager, reports to the target fragment if there is one,
 * and closes the dialog.
 */
package com.pelnenix.bearing.client.eventguide.reminders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * Asks how long before a session to remind the user ({@code R.array.reminder_intervals}; the first choice removes the
 * reminder), sets it, and tells the target fragment ({@code CREATED_OR_UPDATED}: whether a reminder is set).
 */
public class SessionDetailReminderDialogFrag extends DialogFragment {

    private static final String REMINDABLE = "remindable";

    public void setRemindable(IRemindable remindable) {
        // Reuses any existing arguments bundle so that keys other than the remindable survive.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putParcelable(REMINDABLE, remindable);
        setArguments(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final IRemindable remindable = requireArguments().getParcelable(REMINDABLE);
        // A value of -1 leaves every item unchecked, which is the case when there is no reminder
        // or either date is missing.
        int checked = -1;
        Reminder reminder = Reminder.reminderForRemindable(remindable);
        if (reminder != null && reminder.getFireDate() != null && remindable.getStartDatetime() != null) {
            // Lead time in whole minutes, truncated toward zero; a start of 10:00 and a fire date
            // of 9:45 give 900000 / 60000 = 15.
            long minutes = (remindable.getStartDatetime().getTime() - reminder.getFireDate().getTime()) / 60000L;
            // Starts at index 1, so an existing reminder never preselects the first choice. The
            // loop does not break, so if several indexes map to the same minutes, the last one
            // wins.
            for (int i = 1; i < getResources().getStringArray(R.array.reminder_intervals).length; i++) {
                if (Reminder.reminderIntervalMinutesForIndex(i) == minutes) {
                    checked = i;
                }
            }
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.session_detail_reminder_title)
                .setSingleChoiceItems(R.array.reminder_intervals, checked, (dialog, which) -> {
                    new ReminderManager(requireContext()).dialogSelectedOptionAtIndexWithRemindable(which, remindable,
                            TrackedParameterContext.ACTION_CONTEXT_DETAIL);
                    // With no target fragment, the reminder is still set but nobody is notified.
                    Fragment target = getTargetFragment();
                    if (target != null) {
                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                new Intent().putExtra("CREATED_OR_UPDATED", which != 0));
                    }
                    // Choosing an item both applies it and closes the dialog, so no confirm button
                    // is needed.
                    dismiss();
                })
                .setNegativeButton(R.string.universal_cancel, null)
                .create();
    }
}

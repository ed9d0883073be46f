package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog with a title and a list of items (from a string-array resource, or given); a tap on an item goes to a
 * {@link ListDialogOnClickListenerDelegate} and closes the dialog. The delegate is not kept over a re-creation:
 * callers set it again on the fragment they find under {@link #TAG}.
 */
public class ListDialogFragment extends DialogFragment {

    /** The tag {@link #show(FragmentManager)} uses; the same as {@link AlertDialogFragment#TAG}. */
    public static final String TAG = AlertDialogFragment.TAG;

    private static final String TITLE = "title";
    private static final String ITEMS = "items";
    private static final String ITEM_TEXTS = "itemTexts";
    private static final String CHOICE_MODE = "choiceMode";

    /** How the items are picked. */
    public enum ChoiceMode {
        /** A plain list: a tap picks the item and closes the dialog. */
        NONE
    }

    /** Receives the item clicks of a {@link ListDialogFragment}. */
    public abstract static class ListDialogOnClickListenerDelegate {
        /**
         * @param dialog the dialog the item was picked in
         * @param item   the position of the item in the array
         */
        public abstract void doSingleChoiceClick(ListDialogFragment dialog, int item);
    }

    private ListDialogOnClickListenerDelegate delegate;

    public static ListDialogFragment buildDialog(@StringRes int title, @ArrayRes int items, @NonNull ChoiceMode choiceMode) {
        ListDialogFragment dialog = new ListDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(TITLE, title);
        arguments.putInt(ITEMS, items);
        arguments.putString(CHOICE_MODE, choiceMode.name());
        dialog.setArguments(arguments);
        return dialog;
    }

    public static ListDialogFragment buildDialog(@StringRes int title, @NonNull String[] items) {
        ListDialogFragment dialog = buildDialog(title, 0, ChoiceMode.NONE);
        dialog.getArguments().putStringArray(ITEM_TEXTS, items);
        return dialog;
    }

    public void setDialogOnClickDelegate(@Nullable ListDialogOnClickListenerDelegate delegate) {
        this.delegate = delegate;
    }

    public void show(@NonNull FragmentManager manager) {
        show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (arguments.getInt(TITLE) > 0) {
            builder.setTitle(arguments.getInt(TITLE));
        }
        DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
            if (delegate != null) {
                delegate.doSingleChoiceClick(this, which);
            }
        };
        if (arguments.getInt(ITEMS) > 0) {
            builder.setItems(arguments.getInt(ITEMS), listener);
        } else if (arguments.getStringArray(ITEM_TEXTS) != null) {
            builder.setItems(arguments.getStringArray(ITEM_TEXTS), listener);
        }
        return builder.create();
    }
}

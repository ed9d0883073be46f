/*
 * Base of the debug screens: it inflates a layout holding one item container, and on every resume
 * clears it and has the subclass rebuild its rows through addItems. Each add helper creates a
 * view, appends it to the container in call order and returns it, so callers can attach listeners.
 * The shown values are therefore re-read each time the screen comes back to the front.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * A debug screen of DebugActivity: rows of values, switches and links to other debug screens, filled in
 * {@link #addItems()} each time the screen is shown.
 */
abstract class BaseDebugFragment extends Fragment {

    /**
     * Set in onCreateView; the add helpers rely on it, so they may only run after the view exists,
     * as from addItems or click listeners.
     */
    private LinearLayout items;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug_fragment, container, false);
        items = view.findViewById(R.id.debug_items);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // addItems only appends, so without this clear every resume would add a duplicate set of
        // rows.
        items.removeAllViews();
        addItems();
    }

    protected abstract void addItems();

    protected TextView addRow(String label, @Nullable Object value) {
        TextView row = new TextView(requireContext());
        // A null value gives the bare label; otherwise the label and the value's string form, e.g.
        // "Size: 42 bytes".
        row.setText(value == null ? label : label + ": " + value);
        // Padding here is in pixels, not density-independent units.
        row.setPadding(0, 8, 0, 8);
        items.addView(row);
        return row;
    }

    protected SwitchCompat addSwitch(String label, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        SwitchCompat toggle = new SwitchCompat(requireContext());
        toggle.setText(label);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(listener);
        items.addView(toggle);
        return toggle;
    }

    /** A row that opens the nx:// URL's screen. */
    protected TextView addLink(String label, String nxUrl) {
        TextView row = addRow(label, null);
        // The nx URL is turned into an intent only when the row is clicked, against the activity
        // current at that time.
        row.setOnClickListener(v -> startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(requireActivity(), nxUrl)));
        return row;
    }
}

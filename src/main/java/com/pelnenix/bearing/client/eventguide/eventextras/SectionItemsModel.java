/*
 * Gives an expandable section its header and remembers whether it is expanded. The header shows
 * the title resource in the label colour, with an arrow chosen by the isExpanded flag. The
 * expanded state is a boolean stored per event oid under the preference name each subclass passes
 * in; getExpandedState reads it, and onExpanded and onCollapsed write it.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.view.util.ColorSetter;

/**
 * A section of the side navigation that expands to show its items. Its header is its title with the
 * expanded/collapsed arrow; its expanded state is kept in an event preference.
 */
abstract class SectionItemsModel extends NavigationItemsModel {

    protected final Event event;
    private final String expandedPreference;
    private final int titleRes;

    SectionItemsModel(Event event, String expandedPreference, int titleRes) {
        this.event = event;
        this.expandedPreference = expandedPreference;
        this.titleRes = titleRes;
    }

    @Override
    public int getHeaderViewLayoutRes() {
        return R.layout.list_item_side_nav_section;
    }

    @Override
    public View bindHeaderView(LayoutInflater inflater, View rowView, ViewGroup parent, ColorSetter colorSetter,
                               boolean isExpanded) {
        // A recycled row is reused as it is, which relies on it having come from this same section
        // layout, the one getHeaderViewLayoutRes reports.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item_side_nav_section, parent, false);
        }
        TextView titleView = (TextView) rowView.findViewById(R.id.list_header_title);
        titleView.setText(titleRes);
        titleView.setTextColor(colorSetter.getIconLabelColor());
        ImageView indicatorView = (ImageView) rowView.findViewById(R.id.list_header_indicator);
        indicatorView.setImageResource(isExpanded ? R.drawable.arrow_expanded : R.drawable.arrow_collapsed);
        return rowView;
    }

    @Override
    public boolean getExpandedState() {
        // The key pairs the event's oid with the section's preference name, so each event keeps
        // its own state for each section.
        return PreferencesHelper.getBooleanPreferenceForEvent(event.getOid(), expandedPreference);
    }

    @Override
    public void onExpanded() {
        PreferencesHelper.setBooleanPreferenceForEvent(event.getOid(), expandedPreference, true);
    }

    @Override
    public void onCollapsed() {
        PreferencesHelper.setBooleanPreferenceForEvent(event.getOid(), expandedPreference, false);
    }
}

/*
 * Shows the settings model's entries as rows, each holding a title and a divider that is visible
 * only on the last row. Row views are recycled through a view holder kept in the view's tag.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelnenix.bearing.R;

public class SideNavSettingsAdapter extends ArrayAdapter<SideNavSettingsModel.SideNavSetting> {

    public SideNavSettingsAdapter(Context context, SideNavSettingsModel settings) {
        // A resource id of 0 is passed because getView inflates its own row layout.
        super(context, 0, settings);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        if (rowView == null) {
            // This row has not been inflated, create a new one.
            rowView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_setting, parent, false);
            holder = new ViewHolder();
            holder.dividerView = rowView.findViewById(R.id.list_item_divider);
            holder.titleView = (TextView) rowView.findViewById(R.id.list_item_title);
            rowView.setTag(holder);
        } else {
            // Recycled rows already carry their holder in the tag, so the view lookups are
            // skipped.
            holder = (ViewHolder) rowView.getTag();
        }

        SideNavSettingsModel.SideNavSetting current = getItem(position);

        if (current != null) {
            holder.titleView.setText(current.getTitle());
        }
        // With 4 settings only position 3 shows the divider. Both branches set the visibility so a
        // recycled row cannot keep a stale divider.
        if(position == getCount() -1 ){
            // Show a divider by the last item.
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * The standard view holder pattern that caches expensive operations such as findViewById().
     */
    static class ViewHolder {
        View dividerView;
        TextView titleView;
    }

}

package com.pelnenix.bearing.client.eventguide.myschedule.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.util.date.DateUtility;

import java.util.List;
import java.util.TimeZone;

/**
 * A row of the hourly summary of my schedule ({@code ScheduleItemDataSourceAdapter}): the hour, then each schedule
 * item that starts in it with its start and end times (in the view's time zone, else the event's) and its name.
 */
public class SummaryScheduleItemView extends LinearLayout {

    private final TextView hour;
    private final LinearLayout items;

    @Nullable
    private TimeZone timeZone;

    public SummaryScheduleItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_summary_schedule_item, this, true);
        hour = findViewById(R.id.summary_schedule_item_hour);
        items = findViewById(R.id.summary_schedule_item_list);
    }

    public void setTimeZone(@Nullable TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Shows the hour and its items.
     *
     * @param filterKey  the day of the items
     * @param hourHeader the hour's start time
     * @param hourItems  the items that start in the hour
     */
    public void setupView(@Nullable String filterKey, @Nullable String hourHeader, @NonNull List<ScheduleItem> hourItems) {
        hour.setText(hourHeader);
        items.removeAllViews();
        TimeZone zone = timeZone != null ? timeZone : Event.getSelectedEventTimeZone();
        for (ScheduleItem item : hourItems) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.view_summary_schedule_item_row, items, false);
            ((TextView) row.findViewById(R.id.summary_schedule_item_time)).setText(String.format("%s - %s",
                    DateUtility.formatTimeOnly(item.getStartDatetime(), zone), DateUtility.formatTimeOnly(item.getEndDatetime(), zone)));
            ((TextView) row.findViewById(R.id.summary_schedule_item_name)).setText(item.getName());
            items.addView(row);
        }
    }
}

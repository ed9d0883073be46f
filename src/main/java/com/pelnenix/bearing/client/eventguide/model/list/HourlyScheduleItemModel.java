package com.pelnenix.bearing.client.eventguide.model.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.text.SimpleDateFormat;

/**
 * The user's schedule of a day by the hour (the model of {@code ScheduleItemDataSourceAdapter}): one row per hour
 * in which schedule items start, its section header the hour's start time in the event's time zone (preceded by its
 * day when the query is every day), and the hour's
 * items from {@link #getGroupedScheduleItems}. The query is the day ({@code yyyy-MM-dd}; every day when empty); a load
 * reads {@link MyScheduleHandler#getMySchedule(String)}, so it runs off the main thread.
 */
public class HourlyScheduleItemModel extends Model<List<ScheduleItem>> {

    @NonNull
    private final String query;

    /**
     * Headers are kept in first-seen order, so rows follow the order getMySchedule returns.
     */
    private Map<String, List<ScheduleItem>> itemsByHour = new LinkedHashMap<>();

    private List<ListItem<ScheduleItem>> rows = new ArrayList<>();

    public HourlyScheduleItemModel(@Nullable String query) {
        this.query = query == null ? "" : query;
    }

    /** @return the day whose schedule the model holds ({@code yyyy-MM-dd}), empty for every day */
    @NonNull
    public String getQuery() {
        return query;
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ListItem<ScheduleItem> getItem(int position) {
        return rows.get(position);
    }

    /**
     * @return the schedule items of the query's day that start in the hour of the header, in time order; none for
     * another query
     */
    @NonNull
    public List<ScheduleItem> getGroupedScheduleItems(@Nullable String query, @Nullable String hourHeader) {
        // A query other than the loaded one, or an unknown header, gives an empty list, never
        // null.
        List<ScheduleItem> items = this.query.equals(query) ? itemsByHour.get(hourHeader) : null;
        return items == null ? Collections.<ScheduleItem>emptyList() : items;
    }

    @WorkerThread
    @Override
    public void loadWithMore(boolean fromCache) {
        didStartLoad();
        // The map and rows are built in locals and swapped in at the end, so readers never see a
        // half-built load.
        Map<String, List<ScheduleItem>> byHour = new LinkedHashMap<>();
        for (ScheduleItem item : new MyScheduleHandler().getMySchedule(query)) {
            String hour = hourHeader(item.getStartDatetime());
            // Every-day queries prefix the day, so the same hour on different days stays apart. An
            // item without a start goes under the empty header with no day.
            if (query.isEmpty() && item.getStartDatetime() != null) {
                hour = dayHeader(item.getStartDatetime()) + " " + hour;
            }
            // Items that start at 9:10 and 9:50 share the 9:00 header and keep their order within
            // it.
            if (!byHour.containsKey(hour)) {
                byHour.put(hour, new ArrayList<ScheduleItem>());
            }
            byHour.get(hour).add(item);
        }
        List<ListItem<ScheduleItem>> hourRows = new ArrayList<>();
        for (String hour : byHour.keySet()) {
            hourRows.add(new ListItem<ScheduleItem>(ListItem.ListItemType.ITEM, hour));
        }
        itemsByHour = byHour;
        rows = hourRows;
        didFinishLoad();
    }

    @NonNull
    private static String hourHeader(@Nullable Date start) {
        if (start == null) {
            return "";
        }
        // The hour is cut in the event's zone. In a +5:30 zone, 14:20 UTC is 19:50 local and falls
        // under 19:00, not 14:00.
        TimeZone timeZone = Event.getSelectedEventTimeZone();
        Calendar hour = Calendar.getInstance(timeZone);
        hour.setTime(start);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        return DateUtility.formatTimeOnly(hour.getTime(), timeZone);
    }

    @NonNull
    private static String dayHeader(@NonNull Date start) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII so the header matches a yyyy-MM-dd query.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(Event.getSelectedEventTimeZone());
        return day.format(start);
    }
}

package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleListItemViewHolder;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter of the schedule lists: one row per session or schedule item, with a header above the first row of
 * each day (header mode 0) or of each start time (header mode 1), or without headers (header mode 2).
 */
public class ScheduleListRecyclerAdapter extends RecyclerView.Adapter<ScheduleListItemViewHolder> {

    /**
     * Listener of the schedule toggle of the rows.
     */
    public interface OnToggleListener {
        /**
         * @param position                             adapter position of the row
         * @param shareId                              oid of the session of the row
         * @param selectedFromEmpty                    true if the session is to be added to the schedule
         * @param selectedFromWaitlistAutoRegistration true if the session has a limited capacity
         */
        void onChange(int position, @NonNull String shareId, boolean selectedFromEmpty,
                      boolean selectedFromWaitlistAutoRegistration);
    }

    private static final String MULTIDAY_FORMAT = "MMM d";

    private final List<ScheduleListItemViewModel> items = new ArrayList<>();
    private final SimpleDateFormat fromFormat;
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dayHeaderFormat;

    private OnToggleListener onToggleListener;
    private int headerDisplayMode = 0;
    private boolean scheduleAddEnabled = false;
    private boolean sessionCapacityIntegrationEnabled = false;

    /**
     * @param timeZone   time zone of the event; the rows' date-times are in it
     * @param timeFormat format of the start and end times of the rows
     */
    public ScheduleListRecyclerAdapter(@NonNull TimeZone timeZone, @NonNull SimpleDateFormat timeFormat) {
        this.timeFormat = timeFormat;

        // the database keeps date-times as "yyyy-MM-dd HH:mm:ss.SSS" in the event's time zone
        fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        fromFormat.setTimeZone(timeZone);

        dayHeaderFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
        dayHeaderFormat.setTimeZone(timeZone);
    }

    public void setOnToggleListener(@Nullable OnToggleListener onToggleListener) {
        this.onToggleListener = onToggleListener;
    }

    /**
     * @param headerDisplayMode 0 = a header per day, 1 = a header per start time, 2 = no header
     */
    public void setHeaderDisplayMode(int headerDisplayMode) {
        this.headerDisplayMode = headerDisplayMode;
    }

    public void setScheduleAddEnabled(boolean scheduleAddEnabled) {
        this.scheduleAddEnabled = scheduleAddEnabled;
    }

    public void setSessionCapacityIntegrationEnabled(boolean sessionCapacityIntegrationEnabled) {
        this.sessionCapacityIntegrationEnabled = sessionCapacityIntegrationEnabled;
    }

    public void setItems(@Nullable List<ScheduleListItemViewModel> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ScheduleListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
        return new ScheduleListItemViewHolder(view, MULTIDAY_FORMAT, onToggleListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleListItemViewHolder holder, int position) {
        ScheduleListItemViewModel item = items.get(position);

        String headerTitle = getHeaderTitle(position);
        if (headerTitle != null) {
            holder.setupHeader(headerDisplayMode, headerTitle);
        } else {
            holder.setupHeader(2, null);
        }

        boolean showScheduleToggle = scheduleAddEnabled
                && (sessionCapacityIntegrationEnabled || !"limited".equals(item.capacityType));
        holder.bindItem(showScheduleToggle,
                item,
                fromFormat,
                timeFormat,
                isDuringEvent(),
                User.getInstance());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * @return the position of the first row that has not ended at the date (the last row if all have
     * ended), or -1 if the list is empty
     */
    public int getClosestPositionToDate(@NonNull Calendar date) {
        if (items.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            Calendar end = parse(items.get(i).endDateTime);
            if (end == null) {
                end = parse(items.get(i).startDateTime);
            }
            if (end != null && !end.before(date)) {
                return i;
            }
        }
        return items.size() - 1;
    }

    /**
     * @return the position of the row of the schedule item, session or appointment with the oid, or the
     * position closest to the start date if there is none
     */
    public int getPositionByOidAndStartDate(@Nullable String oid, @NonNull Calendar startDate) {
        if (!TextUtils.isEmpty(oid)) {
            for (int i = 0; i < items.size(); i++) {
                ScheduleListItemViewModel item = items.get(i);
                if (oid.equals(item.scheduleItemOid) || oid.equals(item.activityOid) || oid.equals(item.oid)) {
                    return i;
                }
            }
        }
        return getClosestPositionToDate(startDate);
    }

    /**
     * @return the title of the header above the row, or null if the row shows no header
     */
    @Nullable
    private String getHeaderTitle(int position) {
        if (headerDisplayMode != 0 && headerDisplayMode != 1) {
            return null;
        }

        Calendar start = parse(items.get(position).startDateTime);
        Calendar previousStart = position > 0 ? parse(items.get(position - 1).startDateTime) : null;

        if (headerDisplayMode == 0) {
            if (position > 0 && DateUtility.isSameDay(start, previousStart)) {
                return null;
            }
            return start != null ? DateUtility.formatDate(start, dayHeaderFormat) : "";
        } else {
            if (position > 0 && start != null && previousStart != null
                    && start.getTimeInMillis() == previousStart.getTimeInMillis()) {
                return null;
            }
            return start != null ? DateUtility.formatDate(start, timeFormat) : "";
        }
    }

    @Nullable
    private Calendar parse(@Nullable String dateTime) {
        return DateUtility.parseDate(dateTime, fromFormat);
    }

    private boolean isDuringEvent() {
        Event event = Event.getSelectedEvent();
        return event != null && event.hasStarted() && !event.hasEnded();
    }
}

package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.CCLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter of the schedule's date spinner over the rows of the {@code schedule_dates} and
 * {@code my_schedule_dates} lists (see {@code ScheduleDateSpinnerViewModel}): each row's {@code display_text}
 * is either a day as {@code "yyyy MM dd w"} or the "before the event" / "after the event" text.
 */
public class DateSpinnerAdapter extends CursorAdapter {
    private static final String TAG = DateSpinnerAdapter.class.getSimpleName();

    private static final String COLUMN_DISPLAY_TEXT = "display_text";

    private final LayoutInflater inflater;
    private final SimpleDateFormat cursorDateFormat = new SimpleDateFormat("yyyy MM dd", Locale.US);
    private final SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());

    public DateSpinnerAdapter(Context context, @Nullable Cursor cursor) {
        super(context, cursor, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.schedule_list_date_spinner_item, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.schedule_list_date_spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = view.findViewById(R.id.schedule_list_date_text);
        textView.setText(getDisplayText(getDisplayTextColumn(cursor)));
    }

    /**
     * @return the value of the row for the schedule list's query: the day as {@code yyyy-MM-dd}, or the
     * "before the event" / "after the event" text
     */
    @NonNull
    public String getFormattedItem(int position) {
        String displayText = getRawItem(position);
        Date date = parseDay(displayText);
        return date != null ? queryDateFormat.format(date) : displayText;
    }

    /**
     * @return the position of the day of the date, else of the first day after it, else of the last day; the
     * "before/after the event" row, when there is one, for a date before the first day / after the last one;
     * -1 if there is no day
     */
    public int getClosestPositionToDate(@NonNull Event event, @NonNull Calendar calendar) {
        SimpleDateFormat eventDateFormat = event.getDateFormatter();
        eventDateFormat.setTimeZone(calendar.getTimeZone());
        String day = eventDateFormat.format(calendar.getTime());

        int lastDayPosition = -1;
        int beforePosition = -1;
        int afterPosition = -1;
        for (int position = 0; position < getCount(); position++) {
            Date date = parseDay(getRawItem(position));
            if (date == null) {
                // the "before the event" row comes first, the "after the event" row last
                if (lastDayPosition == -1) {
                    beforePosition = position;
                } else {
                    afterPosition = position;
                }
                continue;
            }
            String itemDay = queryDateFormat.format(date);
            if (itemDay.compareTo(day) >= 0) {
                return lastDayPosition == -1 && beforePosition != -1 && !itemDay.equals(day) ? beforePosition : position;
            }
            lastDayPosition = position;
        }
        return afterPosition != -1 ? afterPosition : lastDayPosition;
    }

    @NonNull
    private String getRawItem(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return "";
        }
        return getDisplayTextColumn(cursor);
    }

    @NonNull
    private static String getDisplayTextColumn(@NonNull Cursor cursor) {
        int columnIndex = cursor.getColumnIndex(COLUMN_DISPLAY_TEXT);
        String value = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        return value == null ? "" : value;
    }

    @NonNull
    private String getDisplayText(@NonNull String displayText) {
        Date date = parseDay(displayText);
        return date != null ? displayDateFormat.format(date) : displayText;
    }

    /**
     * @return the day of a {@code "yyyy MM dd w"} value, or null for the "before/after the event" texts
     */
    @Nullable
    private Date parseDay(@Nullable String displayText) {
        if (TextUtils.isEmpty(displayText) || displayText.length() < 10 || !Character.isDigit(displayText.charAt(0))) {
            return null;
        }
        try {
            return cursorDateFormat.parse(displayText.substring(0, 10));
        } catch (ParseException e) {
            CCLogger.warn(TAG, "parseDay", "not a day: " + displayText);
            return null;
        }
    }
}

package com.pelnenix.bearing.client.eventguide.traveldata.viewmodel;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.StringRes;

import java.util.Calendar;

/**
 * A row of a flight's or hotel stay's card: a title and its value, either text or a date or time of day.
 */
public class TravelDataViewItem {

    /** The value is the calendar's date. */
    public static final int TYPE_DATE = 0;
    /** The value is the calendar's time of day. */
    public static final int TYPE_TIME = 1;
    /** The value is the content text. */
    public static final int TYPE_STRING = 2;

    private final int itemType;
    private final int titleStringRes;
    private final String content;
    private final Calendar calendar;

    private TravelDataViewItem(Builder builder) {
        this.itemType = builder.itemType;
        this.titleStringRes = builder.titleStringRes;
        this.content = builder.content;
        this.calendar = builder.calendar;
    }

    @StringRes
    public int getTitleStringRes() {
        return titleStringRes;
    }

    /** @return the value as the item's type shows it (the date or time in the calendar's own time zone) */
    public String getDisplayValue(Context context) {
        if (itemType == TYPE_STRING || calendar == null) {
            return content;
        }
        java.text.DateFormat format = itemType == TYPE_TIME ? DateFormat.getTimeFormat(context)
                : DateFormat.getMediumDateFormat(context);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static class Builder {
        private int itemType = TYPE_STRING;
        private int titleStringRes;
        private String content;
        private Calendar calendar;

        public Builder itemType(int itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder titleStringRes(@StringRes int titleStringRes) {
            this.titleStringRes = titleStringRes;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder calendar(Calendar calendar) {
            this.calendar = calendar;
            return this;
        }

        public TravelDataViewItem build() {
            return new TravelDataViewItem(this);
        }
    }
}

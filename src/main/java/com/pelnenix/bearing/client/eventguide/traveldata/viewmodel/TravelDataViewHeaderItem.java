package com.pelnenix.bearing.client.eventguide.traveldata.viewmodel;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.DrawableRes;

import java.util.Calendar;

/**
 * The header of a flight's or hotel stay's card: its kind's icon and its day (departure, check-in).
 */
public class TravelDataViewHeaderItem {

    private final int icon;
    private final Calendar date;

    private TravelDataViewHeaderItem(Builder builder) {
        this.icon = builder.icon;
        this.date = builder.date;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    /** @return the day in the calendar's own time zone, or "" when there is none */
    public String getDisplayDate(Context context) {
        if (date == null) {
            return "";
        }
        java.text.DateFormat format = DateFormat.getLongDateFormat(context);
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }

    public static class Builder {
        private int icon;
        private Calendar date;

        public Builder icon(@DrawableRes int icon) {
            this.icon = icon;
            return this;
        }

        public Builder date(Calendar date) {
            this.date = date;
            return this;
        }

        public TravelDataViewHeaderItem build() {
            return new TravelDataViewHeaderItem(this);
        }
    }
}

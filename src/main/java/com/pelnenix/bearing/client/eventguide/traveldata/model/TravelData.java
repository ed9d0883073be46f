package com.pelnenix.bearing.client.eventguide.traveldata.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewItem;
import com.pelnenix.util.CCLogger;

import java.util.Calendar;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Base for entries backed by one JSON object. content may be null (the loader passes
 * optJSONObject, which gives null for a non-object element), and then every getter returns null.
 */
public abstract class TravelData implements ITravelData {

    private JSONObject content;

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public String getStringFromKey(String key) {

        // Returns null for a missing key or JSON null, so callers never receive the text "null".
        if (content != null && !content.isNull(key)) {
            return content.optString(key);
        } else {
            return null;
        }

    }

    public Calendar getCalendarFromKey(String key) {
        if (content != null && !content.isNull(key)) {
            // Expects a timestamp with an offset, e.g. "2019-05-01T14:30:00+02:00".
            // withOffsetParsed keeps +02:00, so the Calendar reads hour 14 in that offset rather
            // than in the device zone.
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");
            try {
                return dateTimeFormatter.withOffsetParsed().parseDateTime(content.optString(key))
                        .toCalendar(null);
            }catch(IllegalArgumentException e) {
                String message = content.optString(key);
                CCLogger.error(TravelData.class,"getCalendarFromKey", "Error parsing date: "+message+"\n Error: "+e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Parse data from the nested {@link JSONObject content} member using the supplied {@code key}
     * and store it in a new {@link TravelDataViewItem} object located inside the {@code listContent}.
     * The value will be parsed according to the rules in {@link #getStringFromKey(String)}.
     *
     * If the parsed value is null or empty, then item will not be added to the list.
     *
     * @param listContent An {@link List} to insert the new view item.
     * @param key The key used to look up the value in {@code content}.
     * @param title The String resource ID for the view item's title.
     */
    protected void addTravelDataViewItemTypeString(@NonNull List listContent, String key, @StringRes int title) {
        String parsedContent = getStringFromKey(key);

        if (TextUtils.isEmpty(parsedContent)) {
            return;
        }

        TravelDataViewItem viewItem = new TravelDataViewItem.Builder()
                .itemType(2)
                .titleStringRes(title)
                .content(parsedContent)
                .build();

        listContent.add(viewItem);
    }

    /**
     * Parse data from the nested {@link JSONObject content} member using the supplied {@code key},
     * convert it into a {@link Calendar}, and store it in a new {@link TravelDataViewItem} object
     * located inside the {@code listContent}. The value will be parsed according to the rules in
     * {@link #getCalendarFromKey(String)}.
     *
     * If the parsed value is null, then item will not be added to the list.
     *
     * @param listContent An {@link List} to insert the new view item.
     * @param key The key used to look up the value in {@code content}.
     * @param title The String resource ID for the view item's title.
     * @param parseType The view item type describing what part of the date to display.
     */
    protected void addTravelDataViewItemTypeCalendar(@NonNull List listContent, String key, @StringRes int title, int parseType) {
        Calendar parsedContent = getCalendarFromKey(key);

        if (parsedContent == null) {
            return;
        }

        TravelDataViewItem viewItem = new TravelDataViewItem.Builder()
                .itemType(parseType)
                .titleStringRes(title)
                .calendar(parsedContent)
                .build();

        listContent.add(viewItem);
    }

}

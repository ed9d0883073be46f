/*
 * Holds when an event's game ends, in two forms. ends_at is a UTC timestamp string used by
 * hasEnded to compare against the current time. end_date, end_time and time_zone are combined for
 * a human-readable end date. parse maps server JSON to a row, and load reads those four text
 * columns back for one event.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;
import com.pelnenix.util.date.DateFormatterConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo {
    private ValueStore values = new ValueStore();

    public GameInfo(ContentValues values) {
        this.values.setValues(values);
    }

    public String getEndsAt() {
        return values.getAsString("ends_at");
    }

    public String getEndDate() {
        return values.getAsString("end_date");
    }

    public String getEndTime() {
        return values.getAsString("end_time");
    }

    public String getTimeZone() {
        return values.getAsString("time_zone");
    }

    public boolean hasEnded() {
        // The pattern treats 'Z' as a literal, so the UTC zone must be set explicitly. Without it,
        // the timestamp would be read in the device's zone.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(DateFormatterConstants.UTC_TZ);
        try {
            Date endsAt = format.parse(getEndsAt());

            Calendar utcCal = Calendar.getInstance(DateFormatterConstants.UTC_TZ);
            utcCal.setTime(endsAt);

            // The zone of each Calendar does not matter here, because after() compares instants.
            Calendar now = Calendar.getInstance();
            return now.after(utcCal);
        } catch (ParseException ex) {
            // An ends_at value that cannot be parsed counts as not ended.
            return false;
        }
    }

    public String getFormattedEndDate() {
        // TimeZone.getTimeZone falls back to GMT for an unrecognised id.
        TimeZone timeZone = TimeZone.getTimeZone(getTimeZone());

        DateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inFormat.setTimeZone(timeZone);
        DateFormat outFormat = new SimpleDateFormat("EEE, MMM d, h:mm a");
        // Both formats use the event's zone, so the wall-clock time is reformatted unchanged
        // rather than shifted into the device's zone.
        outFormat.setTimeZone(timeZone);

        String endDateTime = getEndDate() + " " + getEndTime();

        try {
            return outFormat.format(inFormat.parse(endDateTime));
        }
        catch(ParseException ex) {
            return endDateTime; //Fall back to the unformatted value
        }
    }

    public static ContentValues parse(JSONObject gameInfoJson) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("event_oid", gameInfoJson.getString("event_oid"));
        // The boolean is stored as 1 or 0. All six keys are required, and any missing one throws
        // JSONException.
        values.put("enabled", gameInfoJson.getBoolean("enabled") ? 1 : 0);
        values.put("ends_at", gameInfoJson.getString("ends_at"));
        values.put("end_date", gameInfoJson.getString("end_date"));
        values.put("end_time", gameInfoJson.getString("end_time"));
        values.put("time_zone", gameInfoJson.getString("time_zone"));

        return values;
    }

    /**
     * Returns the first row for the event, or null if there is none, and always closes the cursor.
     * "enabled" is not read, so an instance loaded here has no value for it.
     */
    public static GameInfo load(@NonNull ContentResolver contentResolver, String eventOid) {
        Cursor c = contentResolver.query(GameContentProvider.getUri("game_info"),
                new String[]{"ends_at", "end_date", "end_time", "time_zone"},
                "event_oid = ?",
                new String[]{eventOid},
                null);

        try {
            if (c != null && c.moveToFirst()) {
                ContentValues values = new ContentValues(4);
                DatabaseUtils.cursorStringToContentValues(c, "ends_at", values);
                DatabaseUtils.cursorStringToContentValues(c, "end_date", values);
                DatabaseUtils.cursorStringToContentValues(c, "end_time", values);
                DatabaseUtils.cursorStringToContentValues(c, "time_zone", values);

                return new GameInfo(values);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }
}

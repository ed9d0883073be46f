/*
 * Wraps one achievement's fields in a ValueStore and moves them between server JSON, the content
 * provider and Parcels. parse turns a JSON array into eight-column rows for storage. load reads
 * back four of those columns for one event and uid. The Parcel constructor and writeToParcel carry
 * the same four fields in a fixed order. The display helpers derive formatted points, an on-screen
 * duration and a display type from those fields.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Achievement implements Parcelable{

    /**
     * Uids listed here make getDisplayType return 0; every other uid gives 1.
     */
    private static final List<String> toastAchievements;
    public static final Creator<Achievement> CREATOR;

    static {
        toastAchievements = new ArrayList<>();
        toastAchievements.add("login-to-join-the-leaderboard");

        // Parcelable requires this static CREATOR; it rebuilds instances through the
        // package-private Parcel constructor.
        CREATOR = new Creator<Achievement>() {
            @Override
            public Achievement createFromParcel(Parcel source) {
                return new Achievement(source);
            }

            @Override
            public Achievement[] newArray(int size) {
                return new Achievement[size];
            }
        };
    }

    private ValueStore values = new ValueStore();

    public Achievement(ContentValues values) {
        this.values.setValues(values);
    }
    /**
     * A null uid is replaced by a random UUID, so instances built here always carry a uid.
     */
    public Achievement(@NonNull String completionTitle, int points, @NonNull String completionText, @Nullable String uid) {
        ContentValues values = new ContentValues(4);
        values.put("completion_title", completionTitle);
        values.put("points", points);
        values.put("completion_text", completionText);
        values.put("uid", uid == null ? UUID.randomUUID().toString() : uid);

        this.values.setValues(values);
    }

    /**
     * The reads must stay in the same order as the writes in writeToParcel: title, points, text,
     * uid.
     */
    Achievement(Parcel parcel) {
        this(parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readString());
    }
    public String getTitle() {
        return values.getAsString("completion_title");
    }

    public int getPoints() {
        return values.getAsInteger("points");
    }

    /**
     * Formats with the default locale, so 1500 points shows as "+1,500" in an English locale.
     */
    public String getDisplayPoints() {
        return "+" + NumberFormat.getInstance().format(getPoints());
    }

    public String getTip() {
        return values.getAsString("completion_text");
    }

    public String getUid() { return values.getAsString("uid"); }

    public long getDisplayTime() {
        // 70 ms per displayed character, at least 3 seconds
        String localizedString = getTitle() + getDisplayPoints() + getTip();
        // Example: 60 characters gives 60 * 0.07 * 1000 = 4200 ms; 30 characters gives 2100 ms,
        // which is raised to 3000. The cast to long drops any fraction left by float rounding.
        return Math.max(3000, (long) ((localizedString.length() * 0.07f) * 1000));
    }

    /**
     * Element i of the array becomes results[i], and each row is stamped with the given event_oid.
     * If any element lacks a field or has the wrong type, the JSONException aborts the whole
     * array. An empty array yields an empty result.
     */
    public static ContentValues[] parse(String eventOid, JSONArray achievementsJson) throws JSONException {
        ContentValues[] results = new ContentValues[achievementsJson.length()];

        for (int i = 0; i < achievementsJson.length(); i++) {
            JSONObject achJson = achievementsJson.getJSONObject(i);

            ContentValues achValues = new ContentValues(8);
            achValues.put("event_oid", eventOid);
            achValues.put("uid", achJson.getString("uid"));
            achValues.put("category_uid", achJson.getString("category_uid"));
            achValues.put("name", achJson.getString("name"));
            achValues.put("completion_title", achJson.getString("completion_title"));
            achValues.put("completion_text", achJson.getString("completion_text"));
            achValues.put("points", achJson.getInt("points"));
            achValues.put("position", achJson.getInt("position"));

            results[i] = achValues;
        }

        return results;
    }


    /**
     * Only the first matching row is used. The method returns null when the cursor is null or has
     * no rows. The finally block closes the cursor on both paths.
     */
    public static Achievement load(@NonNull ContentResolver contentResolver, String eventOid, String achievementUid) {
        Cursor c = contentResolver.query(GameContentProvider.getUri("achievements"),
                                         new String[]{"completion_title", "points", "completion_text", "uid"},
                                         "event_oid = ? and uid = ?",
                                         new String[]{eventOid, achievementUid},
                                         null);
        try {
            if (c != null && c.moveToFirst()) {
                ContentValues values = new ContentValues(4);
                // Columns are copied by name, so these names must match the projection above.
                DatabaseUtils.cursorStringToContentValues(c, "completion_title", values);
                DatabaseUtils.cursorIntToContentValues(c, "points", values);
                DatabaseUtils.cursorStringToContentValues(c, "completion_text", values);
                DatabaseUtils.cursorStringToContentValues(c, "uid", values);

                return new Achievement(values);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }
    public int getDisplayType() {
        String uid = getUid();

        // Example: the uid "login-to-join-the-leaderboard" returns 0.
        if(toastAchievements.contains(uid))
            return 0;
        else
            return 1;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTitle());
        dest.writeInt(getPoints());
        dest.writeString(getTip());
        dest.writeString(getUid());
    }
}

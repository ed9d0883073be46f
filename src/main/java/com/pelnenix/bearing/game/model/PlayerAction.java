/*
 * Records one player action as a JSON object holding a uuid, a trigger name and a UTC timestamp,
 * and writes it with its event oid and player uuid to the player_actions table. It can be built
 * from a trigger, from a JSON string, or from a table row. Trigger fixes its timestamp when
 * created, and TriggerName lists the allowed names and is parcelled by ordinal.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.game.content.GameContentProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds trigger saved locally when a player action occurs.
 */
public class PlayerAction extends JSONObject {

    /**
     * Set only by the string constructor; the other constructors leave both fields null, and save
     * then writes null event_oid and player_uuid.
     */
    private String eventOid;
    private String playerUUID;

    /**
     * A malformed jsonString throws JSONException from the JSONObject constructor.
     */
    public PlayerAction(String jsonString, String eventOid, String playerUUID) throws JSONException {
        super(jsonString);
        this.eventOid = eventOid;
        this.playerUUID = playerUUID;
    }

    public PlayerAction(Trigger trigger) throws JSONException {
        // Passing a null uuid makes the next constructor generate a random one.
        this(null, trigger);
    }

    /**
     * Creates a new player action with given uuid and trigger data.
     * A random uuid is used if none is given.
     */
    public PlayerAction(String uuid, Trigger trigger) throws JSONException {
        put("uuid", TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid);
        put("trigger_name", trigger.getName());
        // The timestamp is the one the Trigger captured when it was created, not the time this
        // action is built.
        put("triggered_at", trigger.getDate());
    }

    /**
     * Constructor for creating from cursor data.
     */
    public PlayerAction(ContentValues cursorContentValues) throws JSONException {
        // Copies the three columns as they are; a null value leaves the key out of the JSON, so
        // save's getString then throws and save returns false.
        put("uuid", cursorContentValues.get("uuid"));
        put("trigger_name", cursorContentValues.get("trigger_name"));
        put("triggered_at", cursorContentValues.get("triggered_at"));
    }

    public String getPlayerUUID() {
        return playerUUID;
    }

    public String getEventOid() {
        return eventOid;
    }

    /**
     * Player action data persisted to database.
     *
     * @return  true:  data was saved
     *          false: an error occurred while saving to database
     */
    public boolean save(@Nullable ContentResolver contentResolver) {
        // A null resolver throws IllegalArgumentException instead of returning false; false means
        // only that a JSON key was missing, and true means the values were built and insert was
        // called.
        if (null == contentResolver) {
            throw new IllegalArgumentException();
        }

        try {
            ContentValues values = new ContentValues(5);
            values.put("event_oid", getEventOid());
            values.put("player_uuid", getPlayerUUID());
            values.put("uuid", getString("uuid"));
            values.put("trigger_name", getString("trigger_name"));
            values.put("triggered_at", getString("triggered_at"));

            contentResolver.insert(GameContentProvider.getUri("player_actions"), values);
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * List of supported trigger names.
     */
    public enum TriggerName implements Parcelable {
        ACCEPT_APPOINTMENT,
        ACTIVITY_FEED_POST_PHOTO,
        ADD_PERSONAL_APPT,
        ADD_SESSION,
        BOOKMARK_PAGE,
        MAKE_CONNECTION,
        RATE_SESSION,
        RECEIVE_MESSAGE,
        SEND_CONTACT_REQUEST,
        SEND_MESSAGE,
        SIGNUP_LOGIN,
        SOCIAL_SHARE,
        TAKE_NOTE,
        TAKE_POLL,
        TAKE_SURVEY,
        TAP_BANNER,
        VIEW_ACTIVITY_FEED,
        VIEW_ATTENDEE_LIST,
        VIEW_ATTENDEE_PROFILE,
        VIEW_EVENT_GUIDE,
        VIEW_ORG_DETAIL,
        VIEW_SCHEDULE,
        VIEW_SESSION_DETAIL,
        VIEW_SPEAKER_DETAIL,
        VIEW_SPONSOR_DETAIL,
        VIEW_YOUR_PROFILE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Only the ordinal is written, so createFromParcel maps back by position; reordering
            // or inserting constants changes what an existing parcel decodes to.
            parcel.writeInt(this.ordinal());
        }

        public static final Parcelable.Creator<TriggerName> CREATOR = new Parcelable.Creator<TriggerName>() {
            @Override
            public TriggerName[] newArray(int size) {
                return new TriggerName[size];
            }
            @Override
            public TriggerName createFromParcel(Parcel source) {
                // An out-of-range ordinal throws ArrayIndexOutOfBoundsException.
                return TriggerName.values()[source.readInt()];
            }
        };
    }

    public static class Trigger {

        private String date;
        private TriggerName name;

        public Trigger(TriggerName triggerName) {
            initDate();
            name = triggerName;
        }

        /**
         * Public, so calling it again replaces the timestamp with the current time.
         */
        public void initDate() {
            Calendar calendar = getCalendar();
            // The literal Z is accurate only because the formatter's time zone is set to GMT on
            // the next line.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = dateFormat.format(calendar.getTime());
        }

        public String getDate() {
            return date;
        }

        public String getName() {
            return name.name();
        }

        /**
         * Protected time source for initDate, so a subclass can supply a fixed calendar.
         */
        protected Calendar getCalendar() {
            return Calendar.getInstance();
        }
    }
}

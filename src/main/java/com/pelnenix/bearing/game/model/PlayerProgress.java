/*
 * Keeps per-player achievement progress in the player_progress table of the game content provider.
 * Each row holds one achievement and trigger, with a completed count and a total. Rows come either
 * from a server progress object through parse, or from save, which copies each rule action of the
 * player's event with completed set to 0 and the rule's times as total. loadUncompletedProgress
 * reads the rows still below their total for one trigger. update raises completed by one on each
 * such row, using a conditional update that is retried after re-reading the count. An instance
 * holds its column values in a ValueStore that the getters read.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the player's achievement progress.
 */
public class PlayerProgress {

    public static final String TAG = "PlayerProgress";

    /**
     * Column values keyed by player_progress column names; getCompleted and getTotal unbox the
     * stored Integer, so they need those keys to be set.
     */
    private ValueStore values;

    public PlayerProgress() {
        values = new ValueStore();
    }

    public PlayerProgress(ContentValues values) {
        this.values = new ValueStore();
        this.values.setValues(values);
    }

    /**
     * achievement_uid and trigger_name become SQL null when the key is absent or JSON null, while
     * total and completed are required: getInt throws JSONException if either is missing or not
     * numeric.
     */
    public static ContentValues parse(String eventOid, String playerUuid, JSONObject achievementProgress) throws JSONException {
        ContentValues values = new ContentValues(6);
        values.put("event_oid", eventOid);
        values.put("player_uuid", playerUuid);
        values.put("achievement_uid", !achievementProgress.isNull("achievement_uid") ? achievementProgress.getString("achievement_uid") : null);
        values.put("trigger_name", !achievementProgress.isNull("trigger_name") ? achievementProgress.getString("trigger_name") : null);
        values.put("total", achievementProgress.getInt("total"));
        values.put("completed", achievementProgress.getInt("completed"));
        return values;
    }

    /**
     * The completed < total filter leaves out finished achievements; event_oid and player_uuid are
     * not in the projection, so each instance gets them from the arguments instead.
     */
    public static List<PlayerProgress> loadUncompletedProgress(@NonNull ContentResolver resolver, String eventOid, String playerUUID, PlayerAction.TriggerName triggerName) {
        Cursor cursor = resolver.query(
                GameContentProvider.getUri("player_progress"),
                new String[] {
                        "achievement_uid",
                        "trigger_name",
                        "completed",
                        "total"
                },
                "event_oid = ? and player_uuid = ? and trigger_name = ? and completed < total",
                new String[] { eventOid, playerUUID, triggerName.name() },
                null);
        List<PlayerProgress> playerProgresses = new ArrayList<>();
        try {
            // moveToFirst is false on an empty or null result, so the method then returns an empty
            // list, never null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues(6);
                    values.put("event_oid", eventOid);
                    values.put("player_uuid", playerUUID);
                    DatabaseUtils.cursorStringToContentValues(cursor, "achievement_uid", values);
                    DatabaseUtils.cursorStringToContentValues(cursor, "trigger_name", values);
                    DatabaseUtils.cursorIntToContentValues(cursor, "completed", values);
                    DatabaseUtils.cursorIntToContentValues(cursor, "total", values);
                    playerProgresses.add(new PlayerProgress(values));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playerProgresses;
    }

    public String getAchievementUid() {
        return values.getAsString("achievement_uid");
    }

    public int getCompleted() {
        return values.getAsInteger("completed");
    }

    public int getTotal() {
        return values.getAsInteger("total");
    }

    /**
     * Update the progress by one based on the player action sent to the server.
     *
     * @param resolver
     * @param action   The {@link PlayerAction} to use for updating the progress.
     */
    public void update(@NonNull ContentResolver resolver, @NonNull PlayerAction action) {
        try {
            // A missing trigger_name makes getString throw JSONException, which is caught below
            // and logged, so no row is changed.
            String triggerName = action.getString("trigger_name");
            String eventOid = action.getEventOid();
            String playerUUID = action.getPlayerUUID();
            Cursor cursor = null;
            try {
                // Reads every still-uncompleted row for this trigger, event and player; each row
                // is incremented once.
                cursor = resolver.query(GameContentProvider.getUpdateUri("player_progress"),
                        null,
                        "trigger_name = ? AND event_oid = ? AND player_uuid = ? AND completed < total",
                        new String[]{triggerName, eventOid, playerUUID},
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String achievementUid = cursor.getString(cursor.getColumnIndex("achievement_uid"));
                        int completed = cursor.getInt(cursor.getColumnIndex("completed"));
                        // The update only matches while completed still equals the value read, so
                        // a concurrent increment makes it affect zero rows; the count is then
                        // re-read and the step retried. For example, read 2, another writer sets
                        // 3, the update with completed = 2 touches nothing, the re-read gives 3,
                        // and the next pass writes 4. readUncompleted returns -1 once the row
                        // reaches its total or no longer matches, which ends the loop, and the
                        // completed < total clause keeps the count from passing total.
                        while (completed >= 0) {
                            ContentValues updatedProgressValues = new ContentValues(1);
                            updatedProgressValues.put("completed", completed + 1);
                            if (resolver.update(GameContentProvider.getUpdateUri("player_progress"),
                                    updatedProgressValues,
                                    "trigger_name = ? AND event_oid = ? AND player_uuid = ? AND achievement_uid = ? AND completed = ? AND completed < total",
                                    new String[]{triggerName, eventOid, playerUUID, achievementUid, String.valueOf(completed)}) > 0) {
                                break;
                            }
                            completed = readUncompleted(resolver, triggerName, eventOid, playerUUID, achievementUid);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (JSONException ex) {
            CCLogger.warn(TAG, "update", "Unable to update player progress for action " + action + " - " + ex.getMessage());
        }
    }

    /**
     * Returns the current completed value of one row while it is still below total, else -1, which
     * is the value update's retry loop stops on.
     */
    private static int readUncompleted(ContentResolver resolver, String triggerName, String eventOid, String playerUUID, String achievementUid) {
        Cursor cursor = resolver.query(GameContentProvider.getUpdateUri("player_progress"),
                new String[]{"completed"},
                "trigger_name = ? AND event_oid = ? AND player_uuid = ? AND achievement_uid = ? AND completed < total",
                new String[]{triggerName, eventOid, playerUUID, achievementUid},
                null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Based on the player's rule actions it creates records that keep track of the player's achievement progress.
     * @param resolver
     * @param player Takes players event and player values
     * @return True if successful, false if unsuccessful.
     */
    public boolean save(@NonNull ContentResolver resolver, @NonNull final Player player) {
        // Returns false without touching the database for a non-local player or one with an empty
        // event oid or UUID.
        boolean successful = false;
        if (!player.isLocal()) {
            // Cannot save non-local player progress.
            return false;
        }
        if (TextUtils.isEmpty(player.getEventOid()) || TextUtils.isEmpty(player.getUUID())) {
            return false;
        }
        // Store the player progress that would need to be tracked for updates.
        Cursor cursor = null;
        try {
            cursor = resolver.query(GameContentProvider.getUri("rule_actions"), null, "event_oid = ?", new String[]{player.getEventOid()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The array is sized from getCount, so each rule action row fills exactly one
                // slot.
                ContentValues[] playerProgresses = new ContentValues[cursor.getCount()];
                int index = 0;
                do {
                    ContentValues values = new ContentValues(6);
                    DatabaseUtils.cursorStringToContentValues(cursor, "event_oid", values, "event_oid");
                    DatabaseUtils.cursorStringToContentValues(cursor, "achievement_uid", values, "achievement_uid");
                    DatabaseUtils.cursorStringToContentValues(cursor, "trigger_name", values, "trigger_name");
                    // The rule's times column is copied, as a string value, into the total column
                    // of the new progress row.
                    DatabaseUtils.cursorStringToContentValues(cursor, "times", values, "total");
                    values.put("player_uuid", player.getUUID());
                    values.put("completed", 0);
                    playerProgresses[index++] = values;
                } while (cursor.moveToNext());
                // True only when bulkInsert reports at least one row; an event with no rule
                // actions skips this and returns false. Existing progress rows are not deleted
                // first.
                successful = resolver.bulkInsert(GameContentProvider.getUri("player_progress"), playerProgresses) > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return successful;
    }
}

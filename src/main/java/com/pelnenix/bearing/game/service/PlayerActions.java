package com.pelnenix.bearing.game.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.model.json.PlayerActionJSON;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Calls the BE endpoint to save player actions if available on the device.
 * <p>
 * Will handle all the player actions for a given event / player.
 * <p>
 * On success, will remove all the sent events from the database.
 */
public class PlayerActions extends ArrayList<PlayerAction> {

    private final static String TAG = PlayerActions.class.getSimpleName();

    /**
     * Global lock to use when accessing the static PlayerActionJSON
     */
    private static Lock lock = new ReentrantLock();

    private String eventOid;
    private String playerUUID;
    private String playerAccessToken;

    public PlayerActions(@NonNull String eventOid, @NonNull String playerUUID, @NonNull String playerAccessToken) {
        this.eventOid = eventOid;
        this.playerUUID = playerUUID;
        this.playerAccessToken = playerAccessToken;
    }

    /**
     * Sends the stored player actions to the BE.
     */
    public void processStoredPlayerActions() {
        // When offline, stored rows are left in place so a later call can send them.
        if (!NetworkAvailabilityCheck.isOnline()) {
            return;
        }

        if (TextUtils.isEmpty(eventOid) || TextUtils.isEmpty(playerUUID) || TextUtils.isEmpty(playerAccessToken)) {
            return;
        }

        // Read, post and delete run under one lock shared by all instances. This stops two jobs
        // from posting the same rows, or from overwriting each other's token in the static
        // headers.
        lock.lock();
        try {
            addStoredPlayerActions();
            postPlayerActions();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get all the stored player actions for this event / player from the DB.
     */
    private void addStoredPlayerActions() {
        // Only rows from this query are posted, even if this list already held entries.
        clear();

        Cursor cursor = ApplicationDelegate.getContext().getContentResolver()
                .query(GameContentProvider.getUri("player_actions"),
                        new String[]{"uuid", "trigger_name", "triggered_at"},
                        "event_oid = ? AND player_uuid = ?",
                        new String[]{eventOid, playerUUID}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues contentValues = new ContentValues(3);
                    DatabaseUtils.cursorStringToContentValues(cursor, "uuid", contentValues);
                    DatabaseUtils.cursorStringToContentValues(cursor, "trigger_name", contentValues);
                    DatabaseUtils.cursorStringToContentValues(cursor, "triggered_at", contentValues);
                    add(new PlayerAction(contentValues));
                } while (cursor.moveToNext());
            }

        } catch (JSONException e) {
            // A row that fails to parse ends the loop. Rows read before it stay in the list and
            // are still posted.
            CCLogger.warn(TAG, "addStoredPlayerActions", "Unable to add queued player actions - " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Post the player actions to the BE endpoint using an instance of PlayerActionJSON.
     * On success remove the posted player actions from the DB.
     */
    private void postPlayerActions() {
        if (size() > 0) {
            // HEADERS is static and shared, so the token is set here while the lock is held, just
            // before the request.
            PlayerActionJSON.HEADERS.put("Access-Token", playerAccessToken);

            if (new PlayerActionJSON(eventOid, playerUUID, this).wasRequestSuccessful()) {
                // Rows are deleted by event and player, not by the uuids that were posted. When
                // the request fails, nothing is deleted and the rows are retried later.
                ApplicationDelegate.getContext().getContentResolver()
                        .delete(GameContentProvider.getUri("player_actions"),
                                "event_oid = ? AND player_uuid = ?",
                                new String[]{eventOid, playerUUID});
            }
        }
    }
}

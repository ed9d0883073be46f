/*
 * Keeps one process-wide current player for an event in a static field and rebuilds it from the
 * "player" table of the game content provider after each save or change. loadCurrentPlayer tries
 * several sources in turn: the cached player, the database row, promotion of a local player to a
 * remote one when online, an anonymous player fetched from the backend, and finally a locally
 * created temporary player. Each PlayerJSON or TempPlayer save runs under playerDBLock and is
 * followed by a reload of the static player, so callers should call getCurrentPlayer again after
 * any change rather than keep an older instance. The uuid and anonymous access token are stored
 * encrypted per field by SecurePlayer and are decrypted only in their getters.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.SecureKey;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;
import com.pelnenix.bearing.game.model.json.GameJSON;
import com.pelnenix.bearing.game.model.json.PlayerJSON;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64Encoder;

/**
 * Data model for a game player.
 */
public class Player {

    private static final String TAG = "Player";

    /**
     * The current player shared by every static and instance method here; loadPlayerFromDb
     * replaces it, and it becomes null when no row matches the event or after a reset.
     */
    private static Player player;

    /**
     * Column values of this player as read from the database or parsed from JSON; the uuid and
     * anonymous access token stay encrypted here.
     */
    protected ValueStore values = new ValueStore();

    /**
     * Monitor held around each save-then-reload sequence in this class, so that among callers that
     * also lock it a database write and the refresh of the static player happen as one step.
     */
    public static Object playerDBLock = new Object();

    public Player(ContentValues values){
        this.values.setValues(values);
    }

    /**
     * Turns backend player JSON into column values for the player table. A null rank becomes -1
     * and a null score 0, while the three boolean flags are required and getBoolean throws
     * JSONException if one is missing. If encryption fails, encrypt returns null and that null is
     * stored for the field.
     */
    static public ContentValues parse(JSONObject obj) throws JSONException {
        SecurePlayer sp = new SecurePlayer();
        ContentValues values = new ContentValues(8);

        values.put("event_oid", obj.isNull("event_oid") ? null : obj.getString("event_oid"));
        values.put("uuid", obj.isNull("uuid") ? null : sp.encrypt("uuid", obj.getString("uuid")));
        values.put("anonymous_access_token", obj.isNull("anonymous_access_token") ? null : sp.encrypt("anonymous_access_token", obj.getString("anonymous_access_token")));
        values.put("rank", obj.isNull("rank") ? -1 : obj.getInt("rank"));
        values.put("score", obj.isNull("score") ? 0 : obj.getInt("score"));
        values.put("player_visible", obj.getBoolean("player_visible"));
        values.put("visible", obj.getBoolean("visible"));
        values.put("game_opt_out", obj.getBoolean("game_opt_out"));

        // a parsed player always comes from the backend, so it is never local
        values.put("is_local", false);

        return values;
    }

    /**
     * Merges an anonymous player with a registered player.
     */
    @Nullable
    public Player merge(@NonNull ContentResolver contentResolver, @Nullable String accessToken, @NonNull String eventOid) {
        // Both tokens are required: the registered token goes in the Access-Token header, and the
        // anonymous one goes in the body as {"player":{"anonymous_access_token":...}} to identify
        // the player being merged.
        if ( TextUtils.isEmpty(accessToken)) {
            CCLogger.warn(TAG, "merge", "Unable to merge anonymous player - registered player access token not set.");
            return null;
        }

        String anonymousAccessToken = getAnonymousAccessToken();
        if (TextUtils.isEmpty(anonymousAccessToken)) {
            CCLogger.warn(TAG, "merge", "Unable to merge anonymous player - anonymous player access token not set.");
            return null;
        }

        JSONObject postData = new JSONObject();
        JSONObject anonymousPlayer = new JSONObject();
        try {
            anonymousPlayer.put("anonymous_access_token", anonymousAccessToken);
            postData.put("player", anonymousPlayer);
        } catch (JSONException e) {
            CCLogger.warn(TAG, "merge", "Unable to merge anonymous player - " + e.getMessage());
        }

        // save this for later
        boolean visible = isVisible();
        boolean optedOut = isOptedOut();

        // Only IllegalArgumentException is caught; when the save fails or throws, the current
        // player is left as it was and is returned unchanged.
        try {
            PlayerJSON playerJSON = new PlayerJSON(getHeadersWithAccessToken(accessToken), eventOid, postData);
            synchronized (playerDBLock) {
                if (playerJSON.save(contentResolver)) {
                    loadPlayerFromDb(contentResolver, eventOid);

                    // if the user changed their game settings between the anonymous player
                    // and the registered player, then we want to make sure we reflect those
                    // changes to the registered player
                    if (getCurrentPlayer() != null && PreferencesHelper.havePlayerSettingsBeenUpdated(eventOid)) {
                        // update runs on the freshly loaded registered player, not on this
                        // anonymous instance, so that player's event oid, UUID and token are the
                        // ones used.
                        getCurrentPlayer().update(contentResolver, visible, optedOut);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            CCLogger.error(TAG, "merge", "Failed to merge player.", e);
        }

        return getCurrentPlayer();
    }

    /**
     * Loads anonymous player from the backend and saves to the local database.
     */
    private static void loadAnonymousPlayer(@NonNull ContentResolver contentResolver, @NonNull String eventOid) {
        try {
            // The request is built from the event oid alone, with no access token; if the save
            // fails, the current player is left unchanged, and loadCurrentPlayer then falls
            // through to creating a local player.
            PlayerJSON playerJSON = new PlayerJSON(eventOid);
            synchronized (playerDBLock) {
                if (playerJSON.save(contentResolver)) {
                    loadPlayerFromDb(contentResolver, eventOid);
                }
            }
        } catch (IllegalArgumentException e) {
            CCLogger.error(TAG, "loadAnonymousPlayer", "Failed to load remote player.", e);
        }
    }

    /**
     * Creates local player and saves to the local database.
     */
    private static void createLocalPlayer(@NonNull ContentResolver contentResolver, @NonNull String eventOid) {
        try {
            // Last fallback of loadCurrentPlayer when the backend yields no player; if the saved
            // row is marked local, a later call made while online passes it to createRemotePlayer.
            TempPlayer temporaryPlayer = new TempPlayer(eventOid);
            synchronized (playerDBLock) {
                if (temporaryPlayer.save(contentResolver)) {
                    loadPlayerFromDb(contentResolver, eventOid);
                }
            }
        } catch (IllegalArgumentException e) {
            CCLogger.error(TAG, "createLocalPlayer", "Failed to create local player.", e);
        }
    }

    /**
     * Creates a remote player and saves it to the local database.
     */
    private static void createRemotePlayer(@NonNull ContentResolver contentResolver, @NonNull String eventOid) {
        try {
            // Built from the current local player; unlike the other loaders this catches every
            // Exception, so a failure leaves the local player in place and loadCurrentPlayer
            // returns it.
            PlayerJSON playerJSON = new PlayerJSON(getCurrentPlayer());
            synchronized (playerDBLock) {
                if (playerJSON.save(contentResolver)) {
                    loadPlayerFromDb(contentResolver, eventOid);
                }
            }
        } catch (Exception e) {
            CCLogger.error(TAG, "createRemotePlayer", "Failed to create remote player.", e);
        }
    }

    /**
     * Loads the logged in player for the given event from the database, or creates a new player
     * if no player exists for the event in the database.
     */
    @Nullable
    static synchronized public Player loadCurrentPlayer(@NonNull ContentResolver contentResolver, @NonNull String eventOid){

        // static synchronized locks the Player class, which is a different monitor from
        // playerDBLock. Game settings are fetched first, so they are stored before any player work
        // begins.
        loadGameSettings(contentResolver, eventOid);
        // The database is read only when nothing is cached or the cached player belongs to another
        // event; otherwise the cached instance is reused as is.
        if (getCurrentPlayer() == null || !eventOid.equals(getCurrentPlayer().getEventOid())) {
            loadPlayerFromDb(contentResolver, eventOid);
        }
        // Example: a player created while offline, with is_local true, is replaced by a backend
        // player on the first call made while the device is online.
        if (getCurrentPlayer() != null && getCurrentPlayer().isLocal() && NetworkAvailabilityCheck.isOnline()) {
            createRemotePlayer(contentResolver, eventOid);
        }
        // Reached when no row exists for the event. The anonymous backend player is tried first,
        // and a local player is created only if that also leaves the current player null.
        if (getCurrentPlayer() == null) {
            loadAnonymousPlayer(contentResolver, eventOid);
        }
        if (getCurrentPlayer() == null) {
            createLocalPlayer(contentResolver, eventOid);
        }

        return getCurrentPlayer();
    }

    private static void loadGameSettings(ContentResolver contentResolver, String eventOid) {
        // The download happens only when GameJSON reports no stored settings for the event. The
        // URL comes from OpenedEvent, not from eventOid, and an empty URL skips the download;
        // failures are only logged.
        if (!(new GameJSON()).isDownloaded(eventOid, contentResolver)) {
            OpenedEvent event = new OpenedEvent();
            String gameSettingsUrl = event.getGameSettingsUrl();
            if (!TextUtils.isEmpty(gameSettingsUrl)) {
                try {
                    GameJSON gameJSON = new GameJSON(gameSettingsUrl);
                    gameJSON.save(contentResolver);
                } catch (IllegalArgumentException e) {
                    CCLogger.warn(TAG, "loadGameSettings", "Unable to load game settings - " + e.getMessage());
                }
            }
        }
    }

    /**
     * Loads player from the database.
     */
    private static void loadPlayerFromDb(@NonNull ContentResolver contentResolver, @NonNull String eventOid) {

        // Selects the rows for the event; if more than one matches, only the first is used.
        Cursor cursor = contentResolver.query(GameContentProvider.getUri("player"),
                                              new String[] {  "event_oid",
                                                              "uuid",
                                                              "anonymous_access_token",
                                                              "rank",
                                                              "score",
                                                              "player_visible",
                                                              "visible",
                                                              "game_opt_out",
                                                              "is_local",
                                                            },
                                              "event_oid = ?",
                                              new String[] { eventOid },
                                              null);
        try {
            // With a null cursor or no matching row, the static player is set to null, and that is
            // what sends loadCurrentPlayer into its creation paths.
            if ( cursor != null && cursor.moveToFirst()) {

                ContentValues cv = new ContentValues(7);

                // cursorStringToContentValues copies each column as a string, including rank,
                // score and the boolean flags.
                DatabaseUtils.cursorStringToContentValues(cursor, "event_oid", cv );
                DatabaseUtils.cursorStringToContentValues(cursor, "uuid", cv );
                DatabaseUtils.cursorStringToContentValues(cursor, "anonymous_access_token", cv );
                DatabaseUtils.cursorStringToContentValues(cursor, "rank", cv );
                DatabaseUtils.cursorStringToContentValues(cursor, "score", cv );
                DatabaseUtils.cursorStringToContentValues(cursor, "player_visible", cv );
                DatabaseUtils.cursorStringToContentValues(cursor, "visible", cv );
                DatabaseUtils.cursorStringToContentValues(cursor, "game_opt_out", cv );
                DatabaseUtils.cursorStringToContentValues(cursor, "is_local", cv );

                player = new Player(cv);

            } else {
                player = null;
            }
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes player data from the database
     */
    static void clearPlayer(@NonNull ContentResolver contentResolver, String eventOid) {
        int affected = contentResolver.delete(GameContentProvider.getUri("player"),"event_oid = ?", new String[]{eventOid});
        // A delete that removes nothing is only logged, for example when the row was already gone,
        // so clearing continues.
        if ( affected < 1 ) {
            CCLogger.warn(TAG, "clearPlayer", "Player record not deleted for " + eventOid);
        }
    }

    /**
     * Deletes player progress from the database for the given event
     */
    static void clearPlayerProgress(@NonNull ContentResolver contentResolver, String eventOid) {
        int affected = contentResolver.delete(GameContentProvider.getUri("player_progress"),"event_oid = ?", new String[]{eventOid});
        if ( affected < 1 ) {
            CCLogger.warn(TAG, "clearPlayerProgress", "Player progress not deleted for " + eventOid);
        }
    }

    /**
     * Clears current logged in player data and player progress
     */
    public static void clearCurrentPlayer(@NonNull ContentResolver contentResolver) {
        // Uses the current player's event when it has one and otherwise the event from
        // OpenedEvent; the static reference is cleared only after both deletes have run.
        String eventOid =  Player.player != null && !TextUtils.isEmpty(Player.player.getEventOid()) ? Player.player.getEventOid() : new OpenedEvent().getOid();

        clearPlayer(contentResolver, eventOid);
        clearPlayerProgress(contentResolver, eventOid);
        resetCurrentPlayer();
    }

    /**
     * Resets reference to current logged in player
     */
    public static void resetCurrentPlayer() {
        player = null;
    }

    /**
     * Reloads player data from the backend server
     */
    public Player reloadPlayer(@NonNull ContentResolver contentResolver, String eventOid) {

        // getAccessToken prefers the signed-in user's token. With no token, no request is made and
        // the current player is returned unchanged.
        String token = getAccessToken();
        if (TextUtils.isEmpty(token)) {
            CCLogger.warn(TAG, "reloadPlayer", "Could not reload progress - accessToken = " + token);
            return getCurrentPlayer();
        }

        try {
            // The request carries the decrypted UUID together with the token header; a successful
            // save replaces the static player with the reloaded row.
            PlayerJSON playerJSON = new PlayerJSON(getHeadersWithAccessToken(token), eventOid, getUUID());
            synchronized (playerDBLock) {
                if (playerJSON.save(contentResolver)) {
                    loadPlayerFromDb(contentResolver, eventOid);
                }
            }
        } catch (IllegalArgumentException e) {
            CCLogger.error(TAG, "reloadPlayer", "Failed to reload player.", e);
        }

        return getCurrentPlayer();
    }

    /**
     * Retrieves current logged in player data.
     */
    public static Player getCurrentPlayer() {
        return player;
    }

    /**
     * Updates player settings on backend and player database
     */
    public void update(@NonNull ContentResolver contentResolver, boolean visible, boolean optedOut) {
        // without an event oid there is nothing to update
        String eventOid = getEventOid();
        if (TextUtils.isEmpty(eventOid)) {
            return;
        }

        // saved starts false, so an exception or a failed backend save both fall through to the
        // local write below.
        boolean saved = false;
        try {
            PlayerJSON playerJSON = new PlayerJSON(getHeadersWithAccessToken(getAccessToken()), eventOid, getUUID(), visible, optedOut);

            synchronized (playerDBLock) {
                saved = playerJSON.save(contentResolver);
                if (saved) {
                    // settings are now in sync with the backend
                    PreferencesHelper.setPlayerSettingsUpdated(eventOid, false);
                    loadPlayerFromDb(contentResolver, eventOid);
                }
            }
        } catch (JSONException e) {
            CCLogger.warn(TAG, "update", "Failed to update player - " + e.getMessage());
        } catch (IllegalArgumentException e) {
            CCLogger.error(TAG, "update", "Failed to update player.", e);
        }

        if (!saved) {
            // write locally and sync later
            synchronized (playerDBLock) {
                // updateSettings writes only when a value differs, so unchanged settings neither
                // set the pending flag nor trigger a reload.
                int result = updateSettings(contentResolver, eventOid, visible, optedOut);
                if (result > 0) {
                    // The flag marks settings that have not been sent; merge checks it to reapply
                    // them to a registered player, and a later successful update clears it.
                    PreferencesHelper.setPlayerSettingsUpdated(eventOid, true);
                    loadPlayerFromDb(contentResolver, eventOid);
                }
            }
        }
    }

    /**
     * Updates player score in player database
     */
    public void updateScore(@NonNull ContentResolver contentResolver, int pointVal){
        ContentValues values = new ContentValues(1);

        // Example: a stored score of 40 with pointVal 5 writes 45. The row is matched on the
        // stored encrypted uuid as it sits in the column, not on the decrypted value.
        values.put("score",getScore()+pointVal);

        contentResolver.update(GameContentProvider.getUpdateUri("player"),
                               values,
                               "uuid = ?",
                               new String[] {this.values.getAsString("uuid")});

        // Reloads so that the static player reflects the new score.
        loadPlayerFromDb(contentResolver, getEventOid());
    }

    // Getter methods for player values

    public String getEventOid() {
        return values.getAsString("event_oid");
    }

    public String getUUID() {
        // A null or empty stored uuid returns null before any decryption; decrypt itself returns
        // null on any error.
        String uuid = values.getAsString("uuid");

        if (TextUtils.isEmpty(uuid)) {
            return null;
        }

        return (new SecurePlayer()).decrypt("uuid", values.getAsString("uuid"));
    }

    public String getAccessToken() {
        if (AuthenticationHelper.isAuthenticated()) {
            // When authenticated, the registered user's token takes precedence over the anonymous
            // token kept for this player.
            return User.getInstance().getAccessToken();
        } else {
            return getAnonymousAccessToken();
        }
    }

    public String getAnonymousAccessToken() {
        String anonymousAccessToken = values.getAsString("anonymous_access_token");

        if (TextUtils.isEmpty(anonymousAccessToken)) {
            return null;
        }

        return (new SecurePlayer()).decrypt("anonymous_access_token", anonymousAccessToken);
    }

    public Integer getRank() {
        return values.getAsInteger("rank");
    }

    public Integer getScore() {
        return values.getAsInteger("score");
    }

    /**
     * Reads the player_visible column, which is the setting changed by update;
     * isVisibleOnLeaderboard reads the separate visible column.
     */
    public Boolean isVisible() {
        return values.getAsBoolean("player_visible");
    }

    public Boolean isVisibleOnLeaderboard() {
        return values.getAsBoolean("visible");
    }

    public Boolean isOptedOut() {
        return values.getAsBoolean("game_opt_out");
    }

    public Boolean isLocal() {
        return values.getAsBoolean("is_local");
    }

    /**
     * Updates player settings in the player database
     * @return number of updated rows, 0 if the settings are unchanged
     */
    private int updateSettings(@NonNull ContentResolver contentResolver, String eventOid, boolean visible, boolean optedOut) {
        // Example: with stored visible true and opted out false, a call with (true, false) returns
        // 0 and leaves the database untouched.
        if (isVisible() != visible || isOptedOut() != optedOut) {

            ContentValues values = new ContentValues(2);
            values.put("player_visible", visible);
            values.put("game_opt_out",  optedOut);

            return contentResolver.update(GameContentProvider.getUri("player"),
                                                                                  values,
                                                                                  "event_oid = ?",
                                                                                  new String[] { eventOid });

        } else {
            return 0;
        }
    }

    /**
     * Creates HTTP headers for authentication with supplied access token
     */
    private Map<String, String> getHeadersWithAccessToken(@NonNull String accessToken) {
        // Copies PlayerJSON.HEADERS into a new map, so adding Access-Token does not alter the
        // shared default headers.
        Map<String, String> headers = new HashMap<>(PlayerJSON.HEADERS);
        headers.put("Access-Token", accessToken);
        return headers;
    }

    /**
     * Manages encryption and decryption of player values.
     */
    public static class SecurePlayer extends SecureKey {

        @Override
        protected byte[] generateKey(String field) throws UnsupportedEncodingException, NoSuchAlgorithmException {
            // Keeps one key per field name in preferences; the first use derives it with
            // getEncodedKey and stores it, so later encrypt and decrypt calls for that field use
            // the same key.
            byte[] key = PreferencesHelper.getPlayerKey(field);
            if (key == null) {
                key = getEncodedKey(field);
                PreferencesHelper.setPlayerKey(field, key);
            }
            return key;
        }

        @Nullable
        public String encrypt(@NonNull String field, @NonNull String value) {
            try {
                Cipher encryptCipher = getCipher(Cipher.ENCRYPT_MODE, field);
                if (encryptCipher == null) {
                    CCLogger.warn(TAG, "encrypt", "Unable to encrypt value due to invalid cipher.");
                    return null;
                }

                // The value is encoded as UTF-8, encrypted, then Base64-encoded into the text kept
                // in the column; any exception yields null instead of being thrown.
                byte[] encrypted = encryptCipher.doFinal(value.getBytes("UTF-8"));
                ByteArrayOutputStream encryptedOutputStream = new ByteArrayOutputStream();
                (new Base64Encoder()).encode(encrypted, 0, encrypted.length, encryptedOutputStream);

                return encryptedOutputStream.toString();
            } catch (Exception e) {
                CCLogger.error(TAG, "encrypt", "Unable to encrypt value due to unexpected error.", e);
                return null;
            }
        }

        @Nullable
        public String decrypt(@NonNull String field, @NonNull String value) {
            try {
                Cipher decryptCipher = getCipher(Cipher.DECRYPT_MODE, field);
                if (decryptCipher == null) {
                    CCLogger.warn(TAG, "decrypt", "Unable to decrypt value due to invalid cipher.");
                    return null;
                }

                // Reverses encrypt: the Base64 text is decoded to bytes and then decrypted with
                // the same field's key.
                ByteArrayOutputStream encryptedOutputStream = new ByteArrayOutputStream();
                (new Base64Encoder()).decode(value, encryptedOutputStream);
                byte[] decrypted = decryptCipher.doFinal(encryptedOutputStream.toByteArray());

                return new String(decrypted);
            } catch (Exception e) {
                CCLogger.error(TAG, "decrypt", "Unable to decrypt value due to unexpected error.", e);
                return null;
            }
        }

        @Override
        protected String getTableName() {
            // Reports "player" as the table name to SecureKey.
            return "player";
        }
    }
}

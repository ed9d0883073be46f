/*
 * Wraps the players endpoint of the game API. Every constructor except the one taking a JSONObject
 * sends a blocking request through requestJson as it is built and keeps the response. save then
 * writes that response to the local player and player_progress tables. getUrl appends the player
 * UUID only when one was set, so requests built without a UUID go to the players collection and
 * the others address a single player. A response of null, from a missing URL, no network, an error
 * or a timeout, makes save throw.
 */
package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerProgress;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON representation of either <b>PUT /APIv3/players/&lt;uuid&gt;</b> or <b>POST /APIv3/players</b>.
 */
public class PlayerJSON extends JSONRequester {

    private static final String TAG = "PlayerJSON";

    /**
     * Static and shared by every instance built with it; the static block adds a no-cache
     * Cache-Control header.
     */
    public static final Map<String, String> HEADERS = new HashMap<>();

    private String eventOid;
    private String playerUUID;

    private JSONObject json;

    static {
        HEADERS.put("Cache-Control", "no-cache");
    }

    /**
     * Wraps an already parsed response so save can store it without a network call; eventOid and
     * playerUUID stay null.
     */
    public PlayerJSON(JSONObject playerJSONObject) {
        this.json = playerJSONObject;
    }

    /**
     * Sends no body and no explicit method to players/<uuid>, so the request's default method is
     * used.
     */
    public PlayerJSON(Map<String, String> headers, String eventOid, String playerUUID) {
        super(headers);
        this.eventOid = eventOid;
        this.playerUUID = playerUUID;
        json = requestJson();
    }

    /**
     * playerUUID stays unset, so the given body goes to the players collection URL.
     */
    public PlayerJSON(Map<String, String> headers, String eventOid, JSONObject request) {
        super(headers);
        this.eventOid = eventOid;
        json = requestJson(request);
    }

    /**
     * Sends an empty JSON object as the body to the collection URL with the shared headers.
     */
    public PlayerJSON(String eventOid) {
        super(HEADERS);
        this.eventOid = eventOid;
        json = requestJson(new JSONObject());
    }

    /**
     * Sends a PUT to players/<uuid> carrying only the visibility and opt-out flags.
     */
    public PlayerJSON(Map<String, String> headers, String eventOid, String playerUuid, boolean isVisible, boolean isOptedOut) throws JSONException {
        super(headers);
        this.eventOid = eventOid;
        this.playerUUID = playerUuid;
        JSONObject request = buildUpdateRequest(isVisible, isOptedOut);
        json = requestJson(request, Request.Method.PUT);
    }

    /**
     * Builds {"player": {"player_visible": ..., "game_opt_out": ...}}.
     */
    JSONObject buildUpdateRequest(boolean isVisible, boolean isOptedOut) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject playerObj = new JSONObject();
        playerObj.put("player_visible", isVisible);
        playerObj.put("game_opt_out", isOptedOut);
        json.put("player", playerObj);
        return json;
    }

    /**
     * The player's UUID goes into the body, not the URL, because playerUUID is not set here.
     */
    public PlayerJSON(Player player) throws JSONException {
        super(HEADERS);
        eventOid = player.getEventOid();
        JSONObject request = buildCreateRequest(player);
        json = requestJson(request);
    }

    JSONObject buildCreateRequest(Player player)throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject playerObj = new JSONObject();
        playerObj.put("uuid", player.getUUID());
        playerObj.put("game_opt_out", player.isOptedOut());
        playerObj.put("player_visible", player.isVisible());
        json.put("player", playerObj);
        return json;
    }

    @Override
    public String getUrl() {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_GAME);
        builder.appendPath("players");
        if (!TextUtils.isEmpty(playerUUID)) {
            builder.appendPath(playerUUID);
        }
        return builder.toString();
    }

    public boolean save(@Nullable ContentResolver resolver) {
        // A missing response or resolver throws IllegalArgumentException rather than returning
        // false.
        if (json == null || resolver == null)
            throw new IllegalArgumentException();

        try {
            if (json.has("player")) {
                JSONObject player = json.getJSONObject("player");
                // The event oid comes from the response, not the field; if it is missing,
                // getString throws and save returns false.
                String event_oid = player.getString("event_oid");
                ContentValues playerValues = Player.parse(player);
                // Replace the stored player for this event
                resolver.delete(GameContentProvider.getUri("player"), "event_oid = ?", new String[] { event_oid });
                resolver.insert(GameContentProvider.getUri("player"), playerValues);
                Object uuid = player.opt("uuid");
                // The player row is already saved at this point; without a UUID, no progress is
                // stored and false is returned.
                if (StringUtility.isNullOrEmpty(uuid)) {
                    return false;
                }
                if (player.has("progress")) {
                    try {
                        JSONArray playerProgressJSON = player.getJSONArray("progress");
                        // Existing progress for the event is removed before parsing, so a
                        // JSONException part way through the loop leaves the event with no
                        // progress rows; both caught errors are only logged.
                        resolver.delete(GameContentProvider.getUri("player_progress"),
                                "event_oid = ?",
                                new String[] {event_oid});
                        ContentValues[] playerProgressContents = new ContentValues[playerProgressJSON.length()];
                        for (int i = 0; i < playerProgressContents.length; i++) {
                            JSONObject achievementProgressJSON = playerProgressJSON.getJSONObject(i);
                            // Each row is tagged with the response's event oid and UUID by
                            // PlayerProgress.parse.
                            playerProgressContents[i] = PlayerProgress.parse(event_oid, uuid.toString(), achievementProgressJSON);
                        }
                        resolver.bulkInsert(GameContentProvider.getUri("player_progress"), playerProgressContents);
                    } catch (SQLiteException ex) {
                        CCLogger.error(TAG, "save", "There was an error saving the player progress.", ex);
                    } catch (JSONException ex) {
                        CCLogger.warn(TAG, "save", "Unable to save player progress - " + ex.getMessage());
                    }
                }
                // True whenever a player with a UUID was stored, whatever happened to its
                // progress.
                return true;
            }
        } catch (JSONException e) {
            CCLogger.warn(TAG, "save", "Unable to save the player progress." + e.getMessage());
        }
        // Reached when the response has no player object or a required player field failed to
        // parse.
        return false;
    }
}

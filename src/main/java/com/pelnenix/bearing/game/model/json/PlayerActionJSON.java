package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON representation of <b>POST APIv3/players/&lt;player_id&gt;/actions</b>
 */
public class PlayerActionJSON extends JSONRequester {

    private static final String TAG = "PlayerActionJSON";

    /**
     * Shared by all instances built with the public constructor.
     */
    public static final Map<String, String> HEADERS = new HashMap<>();

    private String eventOid;
    private String playerUuid;

    protected JSONObject json;

    public PlayerActionJSON() {}

    /**
     * Generates a new PlayerActionJSON with a set of actions.
     *
     * @param eventOid
     * @param playerUuid
     * @param actions List of {@link PlayerAction} objects serving as the body of the request.
     */
    public PlayerActionJSON(@NonNull final String eventOid, @NonNull final String playerUuid, @NonNull final List<PlayerAction> actions) {
        // The fields are set before requestJson because getUrl reads playerUuid. The POST is sent
        // here and blocks until it ends.
        super(HEADERS);
        this.eventOid = eventOid;
        this.playerUuid = playerUuid;
        JSONObject request = buildRequest(actions);
        json = requestJson(request);
    }

    /**
     * Subclasses to override and use this constructor to generate the appropriate request headers.
     *
     * @param headers
     * @param eventOid
     * @param playerUuid
     */
    protected PlayerActionJSON(Map<String, String> headers, @NonNull String eventOid, @NonNull String playerUuid) {
        // Sends a DELETE with no body to the same players/<uuid>/actions URL.
        super(headers);
        this.eventOid = eventOid;
        this.playerUuid = playerUuid;
        json = requestJson(Request.Method.DELETE);
    }

    @Override
    public String getUrl() {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_GAME);
        builder.appendPath("players");
        builder.appendPath(playerUuid);
        builder.appendPath("actions");
        return builder.toString();
    }

    /**
     * Grabs a list of players actions and converts it to JSON
     * @param actions the player actions to send
     * @return Returns a JSONObject representing all given actions
     */
    JSONObject buildRequest(List<PlayerAction> actions) {
        // Returns null on JSONException. requestJson then goes ahead with no body.
        try {
            JSONObject request = new JSONObject();
            JSONArray actionsJSON = new JSONArray();
            for (PlayerAction action : actions) {
                actionsJSON.put(action);
            }
            request.put("player_actions", actionsJSON);
            return request;
        } catch (JSONException e) {
            CCLogger.warn(TAG, "buildRequest", "Unable to build request - " + e.getMessage());
            return null;
        }
    }

    /**
     * Nothing is stored from this request; always returns true.
     */
    public boolean save(@Nullable ContentResolver resolver) {
        return true;
    }

    /**
     * true only when a response object arrived. A failed, timed-out or skipped request leaves json
     * null.
     */
    public boolean wasRequestSuccessful() {
        return json != null;
    }
}

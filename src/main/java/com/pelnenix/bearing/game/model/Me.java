/*
 * Represents the current player's own leaderboard entry. It adds visibility and opt-out flags to
 * the base fields, and parse fills in defaults for any that are absent.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentValues;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class Me extends LeaderboardPlayer {

    private static final String TAG = "Me";

    public Me(ContentValues values) {
        super(values);
    }

    public static ContentValues parse(JSONObject meJson) throws JSONException {
        ContentValues values = new ContentValues(8);
        values.put("name",
                   meJson.isNull("name") ? null : meJson.getString("name"));
        values.put("score", meJson.getInt("score"));
        values.put("avatar_url",
                   meJson.isNull("avatar_url") ? null : meJson.getString("avatar_url"));
        // An absent or null rank becomes -1, so isInTop10 is false for it.
        values.put("rank", meJson.isNull("rank") ? -1 : meJson.getInt("rank"));
        values.put("oid",
                   meJson.isNull("oid") ? null : meJson.getString("oid"));
        // An absent or null value counts as visible.
        values.put("visible",
                meJson.isNull("visible") ? true : meJson.getBoolean("visible"));

        // Default to the Player state if not set, 'visible' defaults to true
        boolean playerVisible = Player.getCurrentPlayer() != null
                ? Player.getCurrentPlayer().isVisible()
                : true;

        values.put("player_visible",
                   meJson.isNull("player_visible")
                           ? playerVisible
                           : meJson.getBoolean("player_visible"));

            // Defaults to false when absent; no getter in this class reads it.
            values.put("game_opt_out",
                       meJson.isNull("game_opt_out") ? false
                               : meJson.getBoolean("game_opt_out"));

        return values;
    }

    public static Me loadForLeaderboard(JSONObject meJson) {
        try {
            ContentValues values = parse(meJson);
            return new Me(values);
        } catch (JSONException e) {
            // A parse failure is logged and reported to the caller as null.
            CCLogger.warn(TAG, "loadForLeaderboard", "Unable to load me, could not parse json = " + meJson + " - " + e.getMessage());
            return null;
        }
    }

    public boolean isInTop10() {
        // Only ranks 1 through 10 inclusive qualify; the -1 default never does.
        return getRank() >= 1 && getRank() <= 10;
    }

    /**
     * Check both the 'player' level visibility and the 'game' level visibility
     */
    public boolean isVisible() {
        // Example: visible true with player_visible false yields false.
        return values.getAsBoolean("visible") &&
               values.getAsBoolean("player_visible");
    }
}

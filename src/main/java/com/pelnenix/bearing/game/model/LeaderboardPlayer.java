/*
 * Represents one leaderboard entry. parse converts a JSON array into rows, and loadForLeaderboard
 * wraps each row in a player object. The values field is protected so that the Me subclass can
 * read the extra keys it stores.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentValues;

import com.pelnenix.bearing.game.content.ValueStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardPlayer {
    protected ValueStore values = new ValueStore();

    public LeaderboardPlayer(ContentValues values) {
        this.values.setValues(values);
    }

    /**
     * org.json's isNull is true for both an explicit null and an absent key, so name, avatar_url
     * and oid become null in either case. score and rank are required ints and throw JSONException
     * if missing.
     */
    public static ContentValues[] parse(JSONArray leaderboardJson) throws JSONException {
        ContentValues[] results = new ContentValues[leaderboardJson.length()];

        for (int i = 0; i < leaderboardJson.length(); i++) {
            JSONObject leaderJson = leaderboardJson.getJSONObject(i);

            ContentValues values =  new ContentValues(5);
            values.put("name", leaderJson.isNull("name")
                    ? null
                    : leaderJson.getString("name"));
            values.put("score", leaderJson.getInt("score"));
            values.put("avatar_url",
                       leaderJson.isNull("avatar_url") ? null : leaderJson.getString("avatar_url"));
            values.put("rank", leaderJson.getInt("rank"));
            values.put("oid",
                       leaderJson.isNull("oid") ? null : leaderJson.getString("oid"));

            results[i] = values;
        }

        return results;
    }

    /**
     * One malformed element makes the whole result null rather than a partial list. An empty array
     * gives an empty list, which a caller can tell apart from null.
     */
    public static List<LeaderboardPlayer> loadForLeaderboard(JSONArray leaderboardJson) {
        try {
            ContentValues[] values = parse(leaderboardJson);
            List<LeaderboardPlayer> leaders = new ArrayList<LeaderboardPlayer>(values.length);

            for (ContentValues value : values) {
                leaders.add(new LeaderboardPlayer(value));
            }

            return leaders;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getRank() {
        return values.getAsInteger("rank");
    }

    public String getName() {
        return values.getAsString("name");
    }

    public int getScore() {
        return values.getAsInteger("score");
    }

    public String getOid() {
        return values.getAsString("oid");
    }

    public String getAvatarUrl() {
        return values.getAsString("avatar_url");
    }
}

package com.pelnenix.bearing.game.model;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of RuleActionJSON JSON object in the Game API.
 */
public class RuleAction {

    /**
     * Takes a JSON representation of a game's rule actions and returns ContentValues[]
     *
     * @param eventOid   Id of the event being parsed.
     * @param ruleList JSONArray of the game's rule actions.
     * @return ContentValues[]  The sql compatible result of a parsed JSON string.
     */
    public static ContentValues[] parse(String eventOid, JSONArray ruleList) throws JSONException {
        // One output row per array element, in the same order. All three JSON fields are required.
        // A missing one throws JSONException and no rows are returned. "times" later becomes the
        // progress total in PlayerProgress.save.
        ContentValues[] ruleValues = new ContentValues[ruleList.length()];
        for (int i = 0; i < ruleList.length(); i++) {
            JSONObject ruleJSON = ruleList.getJSONObject(i);
            ruleValues[i] = new ContentValues(4);
            ruleValues[i].put("event_oid", eventOid);
            ruleValues[i].put("achievement_uid", ruleJSON.getString("achievement_uid"));
            ruleValues[i].put("trigger_name", ruleJSON.getString("trigger_name"));
            ruleValues[i].put("times", ruleJSON.getInt("times"));
        }
        return ruleValues;
    }
}

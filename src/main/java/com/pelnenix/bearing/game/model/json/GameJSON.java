package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.Category;
import com.pelnenix.bearing.game.model.GameInfo;
import com.pelnenix.bearing.game.model.RuleAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON representation of <b>GET /APIv3/event/&lt;oid&gt;/game</b>
 */
public class GameJSON extends JSONRequester {

    private String gameSettingsUrl;

    private JSONObject json;

    public GameJSON() {}

    /**
     * Performs the request here and blocks the calling thread for up to 30 seconds. json stays
     * null if the request fails.
     */
    public GameJSON(@NonNull String url) {
        gameSettingsUrl = url;
        json = requestJson();
    }

    @Override
    public String getUrl() {
        return gameSettingsUrl;
    }

    /**
     * Saves the Game Info and its associated models.
     * @param resolver
     * @return True, if the models were saved successfully. Otherwise, false.
     */
    public boolean save(@Nullable ContentResolver resolver) {
        // Throws when no response is held, which happens after a failed request or with the
        // no-argument constructor.
        if (json == null || resolver == null)
            throw new IllegalArgumentException();

        try {
            return saveGameInfo(resolver);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Parses the game JSONObj response and saves the achievements and game content to its required database tables.
     * <br/><i>Note: This requires the JSON to have a "game" element.</i>
     *
     * @return True, if the models were saved successfully. Otherwise, false.
     * @throws JSONException
     */
    private boolean saveGameInfo(ContentResolver resolver) throws JSONException {
        // Each table is replaced for the event: its old rows are deleted, then the new ones
        // inserted. A table whose key is absent from the JSON is left as it was. Each section is
        // parsed before its delete, so a JSONException leaves that table untouched, but the tables
        // already replaced stay replaced. true reflects only that parsing got through, not insert
        // counts.
        if (!json.has("game")) {
            return false;
        }
        JSONObject game = json.getJSONObject("game");
        ContentValues gameInfoValues = GameInfo.parse(game);
        // The event oid from the parsed game info keys every table written below.
        String eventOid = gameInfoValues.getAsString("event_oid");
        String[] where = new String[] { eventOid };
        // Save GameInfo
        resolver.delete(GameContentProvider.getUri("game_info"), "event_oid = ?", where);
        resolver.insert(GameContentProvider.getUri("game_info"), gameInfoValues);
        // Save Achievements
        if (game.has("achievements")) {
            ContentValues[] achievementsValues = Achievement.parse(eventOid, game.getJSONArray("achievements"));
            resolver.delete(GameContentProvider.getUri("achievements"), "event_oid = ?", where);
            resolver.bulkInsert(GameContentProvider.getUri("achievements"), achievementsValues);
        }
        // Save Categories
        if (game.has("categories")) {
            ContentValues[] categoryValues = Category.parse(eventOid, game.getJSONArray("categories"));
            resolver.delete(GameContentProvider.getUri("categories"), "event_oid = ?", where);
            resolver.bulkInsert(GameContentProvider.getUri("categories"), categoryValues);
        }
        // Save Rule Actions
        if (game.has("rule_actions")) {
            ContentValues[] ruleActionValues = RuleAction.parse(eventOid, game.getJSONArray("rule_actions"));
            resolver.delete(GameContentProvider.getUri("rule_actions"), "event_oid = ?", where);
            resolver.bulkInsert(GameContentProvider.getUri("rule_actions"), ruleActionValues);
        }
        return true;
    }

    /**
     * Determines if the game settings data has been downloaded to the device for the given event oid.
     * @param eventOid The event oid to use in the check.
     * @return True, if the game settings are downloaded. Otherwise, false.
     */
    public boolean isDownloaded(@NonNull String eventOid, @NonNull ContentResolver resolver) {
        // true when at least one game_info row exists for the event. Related tables are not
        // checked.
        Cursor cursor = resolver.query(GameContentProvider.getUri("game_info"),
                null,
                "event_oid = ?",
                new String[] { eventOid },
                null);
        try {
            if (cursor != null) {
                return cursor.getCount() > 0;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}

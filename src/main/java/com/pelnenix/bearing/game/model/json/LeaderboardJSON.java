package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Request the leaderboard data from the leaderboard api.
 */
public class LeaderboardJSON extends JSONRequester {

    /**
     * Shared by every instance. getLeaderboardJSON writes the access token into it before
     * constructing, so each request sends the token set last.
     */
    public static final Map<String, String> HEADERS = new HashMap<>();

    /**
     * <b>Note: The public static convenience method - {@link #getLeaderboardJSON(ContentResolver, String)} - should be used in place of this constructor.</b>
     */
    private LeaderboardJSON() {
        // No request is made here. The network call happens only when requestJson is called.
        super(HEADERS);
    }

    /**
     * Constructs a new LeaderboardJSON object if the local player is able to be loaded.
     *
     * @param resolver
     * @param eventOid
     * @return If local player exists, a valid LeaderboardJSON is returned. If not, it returns null.
     */
    @Nullable
    public static LeaderboardJSON getLeaderboardJSON(@NonNull ContentResolver resolver, @NonNull String eventOid) {
        // Returns null without building an instance when no player, and so no token, is found.
        if (!setAccessTokenHeader(resolver, eventOid, HEADERS)) {
            // If no player, do not retrieve leaderboard data.
            return null;
        }
        return new LeaderboardJSON();
    }

    @Override
    public String getUrl() {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_GAME);
        builder.appendPath("leaderboard");
        return builder.toString();
    }

}

package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.game.content.GameContentProvider;

import java.util.UUID;

/**
 * Temporary Player
 *
 * Should be used when downloading <b>APIv3/event/&#60;oid&#62;/game</b> data the first time before they have associated
 * a player.
 */
public class TempPlayer extends Player {

    public TempPlayer(@NonNull final String eventOid) {
        super(getValues(eventOid));
    }

    /**
     * Each call makes a new random UUID, stored encrypted. is_local is true so PlayerProgress.save
     * accepts this player. rank -1 and score 0 are the starting values.
     */
    private static ContentValues getValues(@NonNull final String eventOid) {
        Player.SecurePlayer securePlayer = new Player.SecurePlayer();
        ContentValues values = new ContentValues(8);
        values.put("event_oid", eventOid);
        values.put("uuid", securePlayer.encrypt("uuid", UUID.randomUUID().toString()));
        values.putNull("anonymous_access_token");
        values.put("rank", -1);
        values.put("score", 0);
        values.put("player_visible", true);
        values.put("game_opt_out", false);
        values.put("is_local", true);
        return values;
    }

    /**
     * Save this new Temporary Player object.
     *
     * @param resolver {@link ContentResolver} to use.
     * @return Whether this object was successfully saved.
     */
    public boolean save(@Nullable ContentResolver resolver) {
        // A null resolver is rejected rather than returning false.
        if (resolver == null)
            throw new IllegalArgumentException();

        Uri insertedUri = resolver.insert(GameContentProvider.getUri("player"), values.getValues());
        // Progress rows are seeded only after the player insert, and their result decides the
        // return value. An event with no rule actions therefore gives false.
        if (insertedUri != Uri.EMPTY) {
            return new PlayerProgress().save(resolver, this);
        }
        return false;
    }
}

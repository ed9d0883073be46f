/*
 * Runs queued background work that records a player's action, awards any achievement the action
 * finishes, and uploads stored actions. onHandleWork reads the event, player, token and action
 * extras and hands them to processPlayerAction. That method saves the action and advances
 * progress. For each progress it finishes, it loads the achievement, broadcasts it locally and
 * passes its points to the current player's score. When an access token is present it then has
 * PlayerActions post every stored action for that event and player.
 */
package com.pelnenix.bearing.game.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.model.PlayerProgress;
import com.pelnenix.util.CCLogger;

import java.util.List;

import org.json.JSONException;

public class GameService extends JobIntentService {
    private static final String TAG = GameService.class.getSimpleName();

    /**
     * Every call uses the same job id resource, which JobIntentService expects for all work sent
     * to one service class.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GameService.class, R.id.game_service_job, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String eventOid = intent.getStringExtra("event_oid");
        String playerUUID = intent.getStringExtra("player_uuid");
        String accessToken = intent.getStringExtra("player_access_token");
        String contentValues = intent.getStringExtra("player_action");

        // Without both an event and a player there is nothing to key progress or stored actions
        // on, so the work item is dropped silently; a missing action or token is allowed.
        if (TextUtils.isEmpty(eventOid) || TextUtils.isEmpty(playerUUID)) {
            return;
        }

        try {
            processPlayerAction(eventOid, playerUUID, accessToken, contentValues);
        } catch (JSONException e) {
            CCLogger.warn(TAG, "onHandleWork", "Unable to save progress - " + e.getMessage());
        } catch (IllegalArgumentException e) {
            CCLogger.error(TAG, "onHandleWork", "Failed to save progress.", e);
        }
    }

    private void processPlayerAction(@NonNull String eventOid, @NonNull String playerUUID,
                                     @Nullable String accessToken,
                                     @Nullable String playerActionContentValues)
            throws JSONException {
        if (!TextUtils.isEmpty(playerActionContentValues)) {
            try {
                PlayerAction newPlayerAction = new PlayerAction(playerActionContentValues, eventOid, playerUUID);
                // valueOf throws IllegalArgumentException for a trigger name with no matching
                // constant; the inner catch logs it and the upload step below still runs.
                List<PlayerProgress> playerProgresses = PlayerProgress.loadUncompletedProgress(
                        getContentResolver(), eventOid, playerUUID,
                        PlayerAction.TriggerName.valueOf(newPlayerAction.getString("trigger_name")));

                // The player action is saved before the progress is updated.
                if (playerProgresses.size() > 0 && newPlayerAction.save(getContentResolver())) {
                    new PlayerProgress().update(getContentResolver(), newPlayerAction);

                    // Update player score
                    for (PlayerProgress playerProgress : playerProgresses) {
                        // The list was loaded before update ran, so completed still holds the old
                        // count, and a progress one step short of its total is treated as finished
                        // by this action; e.g. total 3 and completed 2 gives 2 == 3 - 1.
                        if (playerProgress.getCompleted() == (playerProgress.getTotal() - 1)) {
                            Achievement achievement = sendAwardedAchievementBroadcast(eventOid,
                                    playerProgress.getAchievementUid());
                            updateScore(eventOid, achievement);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                CCLogger.error(TAG, "processPlayerAction", "Failed to process player action for player = "
                        + playerUUID + " and action = " + playerActionContentValues, e);
            }
        }

        // Runs after the save above, so an action stored there is part of the batch that
        // PlayerActions reads back and posts.
        if (!TextUtils.isEmpty(accessToken)) {
            PlayerActions playerActions = new PlayerActions(eventOid, playerUUID, accessToken);
            playerActions.processStoredPlayerActions();
        }
    }

    private void updateScore(String eventOid, Achievement achievement) {
        if (achievement == null) {
            return;
        }
        Player loadCurrentPlayer = Player.loadCurrentPlayer(getContentResolver(), eventOid);
        if (loadCurrentPlayer != null) {
            loadCurrentPlayer.updateScore(getContentResolver(), achievement.getPoints());
        }
    }

    private Achievement sendAwardedAchievementBroadcast(String eventOid, String achievementUid) {
        Achievement achievement = Achievement.load(getContentResolver(), eventOid, achievementUid);
        // Returning null here makes updateScore skip the score change for this progress.
        if (achievement == null) {
            return null;
        }

        // Notify local listeners that the achievement was awarded.
        Intent achievementIntent = new Intent("com.pelnenix.game.achievementAwarded");
        achievementIntent.putExtra("achievements", achievement);
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(achievementIntent);

        return achievement;
    }
}

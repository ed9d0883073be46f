package com.pelnenix.bearing.client.global.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.game.GameState;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.service.GameService;
import com.pelnenix.bearing.game.widget.AchievementCustomToast;
import com.pelnenix.bearing.game.widget.AchievementSnackbarBuilder;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An event screen that plays the event's game: a player action (from the screen, or broadcast by code that has no
 * screen at hand) is handed to the {@link GameService} for the current player, and an achievement that the service
 * awards is shown while the screen is visible: as a toast when it is shown so ({@link Achievement#getDisplayType()} 0),
 * else as a snackbar.
 */
public abstract class BaseGameActivity extends BaseToolbarActivity {

    private static final String TAG = BaseGameActivity.class.getSimpleName();
    private static final String ACTION_PLAYER_ACTION = "com.pelnenix.game.playerAction";
    private static final String ACTION_ACHIEVEMENT_AWARDED = "com.pelnenix.game.achievementAwarded";
    private static final Executor PLAYER_ACTIONS = Executors.newSingleThreadExecutor();

    private final BroadcastReceiver gameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_PLAYER_ACTION.equals(intent.getAction())) {
                PlayerAction.TriggerName name = intent.getParcelableExtra("trigger_name");
                if (name != null) {
                    registerPlayerAction(name);
                }
            } else {
                Achievement achievement = intent.getParcelableExtra("achievements");
                if (achievement != null && achievement.getDisplayType() == 0) {
                    new AchievementCustomToast(achievement).showForDuration();
                } else if (achievement != null) {
                    new AchievementSnackbarBuilder(achievement).show(findViewById(android.R.id.content));
                }
            }
        }
    };

    /** Asks the visible game screen, if there is one, to register the player action. */
    public static void triggerPlayerActionViaBroadcast(@NonNull PlayerAction.TriggerName name) {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                .sendBroadcast(new Intent(ACTION_PLAYER_ACTION).putExtra("trigger_name", (android.os.Parcelable) name));
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_PLAYER_ACTION);
        filter.addAction(ACTION_ACHIEVEMENT_AWARDED);
        LocalBroadcastManager.getInstance(this).registerReceiver(gameReceiver, filter);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gameReceiver);
        super.onStop();
    }

    /**
     * Records the player action for the current player of the selected event (when the game is on), off the main
     * thread and in order: the player is loaded first (created on the game's server when there is none), and an
     * anonymous player becomes the logged-in user's player (with its actions) before the action is recorded.
     */
    public void registerPlayerAction(PlayerAction.TriggerName name) {
        String eventOid = Event.getSelectedEventOid();
        if (!new GameState().isGameEnabled() || eventOid == null) {
            return;
        }
        Context context = getApplicationContext();
        PLAYER_ACTIONS.execute(() -> {
            Player player = Player.loadCurrentPlayer(context.getContentResolver(), eventOid);
            if (player != null && AuthenticationHelper.isAuthenticated() && player.getAnonymousAccessToken() != null) {
                player = player.merge(context.getContentResolver(), User.getInstance().getAccessToken(), eventOid);
            }
            if (player == null || player.getUUID() == null) {
                return;
            }
            try {
                Intent intent = new Intent(context, GameService.class);
                intent.putExtra("event_oid", eventOid);
                intent.putExtra("player_uuid", player.getUUID());
                intent.putExtra("player_access_token", player.getAccessToken());
                intent.putExtra("player_action", new PlayerAction(new PlayerAction.Trigger(name)).toString());
                GameService.enqueueWork(context, intent);
            } catch (JSONException e) {
                CCLogger.error(TAG, "registerPlayerAction", "can't record " + name, e);
            }
        });
    }
}

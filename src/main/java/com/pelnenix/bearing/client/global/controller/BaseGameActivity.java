package com.pelnenix.bearing.client.global.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.service.GameService;
import com.pelnenix.bearing.game.widget.AchievementCustomToast;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;

/**
 * An event screen that plays the event's game: a player action (from the screen, or broadcast by code that has no
 * screen at hand) is handed to the {@link GameService} for the current player, and an achievement that the service
 * awards is shown as a toast while the screen is visible.
 */
public abstract class BaseGameActivity extends BaseToolbarActivity {

    private static final String TAG = BaseGameActivity.class.getSimpleName();
    private static final String ACTION_PLAYER_ACTION = "com.pelnenix.game.playerAction";
    private static final String ACTION_ACHIEVEMENT_AWARDED = "com.pelnenix.game.achievementAwarded";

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
                if (achievement != null) {
                    new AchievementCustomToast(achievement).showForDuration();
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

    /** Records the player action for the current player of the selected event (when the game is on). */
    public void registerPlayerAction(PlayerAction.TriggerName name) {
        Player player = Player.getCurrentPlayer();
        String eventOid = Event.getSelectedEventOid();
        if (!ApplicationSettings.isFeatureEnabled("game") || player == null || eventOid == null || player.getUUID() == null) {
            return;
        }
        try {
            Intent intent = new Intent(this, GameService.class);
            intent.putExtra("event_oid", eventOid);
            intent.putExtra("player_uuid", player.getUUID());
            intent.putExtra("player_access_token", player.getAccessToken());
            intent.putExtra("player_action", new PlayerAction(new PlayerAction.Trigger(name)).toString());
            GameService.enqueueWork(this, intent);
        } catch (JSONException e) {
            CCLogger.error(TAG, "registerPlayerAction", "can't record " + name, e);
        }
    }
}

package com.pelnenix.bearing.game;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Event;

/**
 * The game as a screen sees it: whether the selected event plays the game (the app's "game" feature and the event's),
 * and whether the screen still has to register its player action (not again once it is recreated).
 */
public class GameState {

    private boolean registerPlayerAction = true;

    public boolean isGameEnabled() {
        return ApplicationSettings.isFeatureEnabled("game") && Event.isFeatureEnabled(Event.Feature.GAME);
    }

    public boolean shouldRegisterPlayerAction() {
        return registerPlayerAction && isGameEnabled();
    }

    public void setRegisterPlayerAction(boolean registerPlayerAction) {
        this.registerPlayerAction = registerPlayerAction;
    }
}

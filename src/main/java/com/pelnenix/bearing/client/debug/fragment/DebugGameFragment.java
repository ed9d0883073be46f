package com.pelnenix.bearing.client.debug.fragment;

import com.pelnenix.bearing.game.GameState;

/**
 * The game's state for the selected event.
 */
public class DebugGameFragment extends BaseDebugFragment {

    @Override
    protected void addItems() {
        addRow("Game enabled", new GameState().isGameEnabled());
    }
}

package com.pelnenix.bearing.client.eventguide.eventextras;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.GameState;

import java.util.ArrayList;

/**
 * Settings entries for the side navigation. The order of the adds in reload() is the display
 * order.
 */
public class SideNavSettingsModel extends ArrayList<SideNavSettingsModel.SideNavSetting>{

    /**
     * Whether the diagnostic tool entry is shown.
     */
    private boolean revealDiagnosticTool;

    /**
     * Create a new {@code SideNavSettingsModel}. Invokes the {@link #reload()} method.
     * @param revealDiagnosticTool whether the diagnostic UI should be shown.
     */
    public SideNavSettingsModel(boolean revealDiagnosticTool) {
        super();
        this.revealDiagnosticTool = revealDiagnosticTool;
        reload();
    }

    /**
     * Reload this model based on the current {@link Event} and
     * {@link AuthenticationHelper#isAuthenticated()}
     */
    public void reload(){
        // Clearing first makes reload replace the entries instead of appending to them.
        clear();
        Event event = Event.getSelectedEvent();
        GameState gameState = new GameState();

        // If the user is logged in allow them to log out otherwise allow them to log in
        if(!AuthenticationHelper.isAuthenticated()){
            // Signed-out order: log in, then diagnostic tools when revealed, then settings when
            // the game is enabled.
            add(new SideNavSetting(R.id.action_signin, R.string.settings_menu_log_in));

            if(getRevealDiagnosticTool()) {
                add(new SideNavSetting(R.id.action_diagnostic_tools, R.string.settings_menu_diagnostic_tools));
            }

            if (gameState.isGameEnabled()){
                add(new SideNavSetting(R.id.action_settings, R.string.settings_menu_settings));
            }

        } else {
            // Badges are only enabled if the feature is enabled.
            if (event != null && event.featureEnabled(Event.Feature.MY_BADGE)){
                // Needs both a selected event and the MY_BADGE feature; with no selected event the
                // entry is omitted.
                add(new SideNavSetting(R.id.action_my_badge, R.string.settings_menu_my_badge));
            }

            add(new SideNavSetting(R.id.action_profile_setting, R.string.settings_menu_edit_profile));

            // The profile photo entry appears only when the "attendee_profile" feature is off.
            if(!ApplicationSettings.isFeatureEnabled("attendee_profile")){
                add(new SideNavSetting(R.id.action_edit_profile_photo, R.string.settings_menu_edit_profile_photo));
            }

            add(new SideNavSetting(R.id.action_signout, R.string.settings_menu_log_out));

            // Diagnostic tools and settings come last in both branches.
            if(getRevealDiagnosticTool()) {
                add(new SideNavSetting(R.id.action_diagnostic_tools, R.string.settings_menu_diagnostic_tools));
            }

            if (gameState.isGameEnabled()){
                add(new SideNavSetting(R.id.action_settings, R.string.settings_menu_settings));
            }
        }
    }

    protected void setRevealDiagnosticTool(boolean revealDiagnosticTool) {
        this.revealDiagnosticTool = revealDiagnosticTool;
    }

    protected boolean getRevealDiagnosticTool() {
        return revealDiagnosticTool;
    }

    public static class SideNavSetting {

        private int action;
        private String title;

        public SideNavSetting(int action, int stringRes) {
            this.action = action;
            // The title is resolved once, at construction. A change of locale needs reload() to
            // pick it up.
            title = ApplicationDelegate.getContext().getResources().getString(stringRes);
        }

        public int getAction() {
            return action;
        }

        public String getTitle() {
            return title;
        }
    }
}

/*
 * Translates a selected menu item id into one call on a MenuItemSelectionActions target and
 * returns true when the id was recognized and the call made. The target is held weakly, so once it
 * has been collected every selection returns false and nothing runs.
 */
package com.pelnenix.bearing.widget;

import com.pelnenix.bearing.R;

import java.lang.ref.WeakReference;

public class MenuItemSelectionHandler
{
    /**
     * A weak reference leaves the target's lifetime to whoever owns it.
     */
    private WeakReference<MenuItemSelectionActions> actionsRef;

    public MenuItemSelectionHandler(MenuItemSelectionActions actions) {
        actionsRef = new WeakReference<>(actions);
    }

    /**
     * Returns false for ids outside the seven handled ones and also when the target is gone, so
     * callers can fall back to their own handling.
     */
    public boolean handleMenuItemSelection(int id) {
        MenuItemSelectionActions actions = actionsRef.get();
        if (actions == null) {
            return false;
        }

        switch (id) {
            case R.id.action_signout:
                actions.logOut();
                return true;
            case R.id.action_signin:
                actions.logIn();
                return true;
            case R.id.action_profile_setting:
                actions.showProfileSettings();
                return true;
            case R.id.action_settings:
                actions.showSettings();
                return true;
            case R.id.action_my_badge:
                actions.showMyBadge();
                return true;
            case R.id.action_diagnostic_tools:
                actions.showDiagnosticTool();
                return true;
            case R.id.action_edit_profile_photo:
                actions.editProfilePhoto();
                return true;
        }

        return false;
    }

    public interface MenuItemSelectionActions
    {
        void showProfileSettings();

        void logOut();

        void logIn();

        void showSettings();

        void backToAllEvents();

        void showMyBadge();

        void showDiagnosticTool();

        void editProfilePhoto();
    }
}

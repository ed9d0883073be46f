package com.pelnenix.bearing.client.eventguide.detail;

/**
 * The detail screens' actions whose result syncs to the user's account: a note is kept on the device (and synced once
 * logged in); a photo or a share to the event feed needs a logged-in user.
 */
public enum SyncableAction {
    NOTE(false),
    PHOTO(true),
    SHARE_TO_COMPASS_ITEM(true);

    private final boolean loginRequired;

    SyncableAction(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }
}

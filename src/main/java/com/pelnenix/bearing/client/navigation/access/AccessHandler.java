package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.NavigationAccessController.AuthenticationAction;
import com.pelnenix.util.CCLogger;

/**
 * A screen's gatekeeper for navigation (a headless fragment, tag {@value #TAG}): it opens a url the user may see
 * ({@link NavigationAccessController}), sends a user who must log in to the login screen and remembers what they
 * asked for, to open it once they are back logged in, and tells a user removed from the event.
 */
public class AccessHandler extends Fragment {

    public static final String TAG = "access_handler";
    private static final String LAST_URL = "lastUrl";
    private static final String LAST_ITEM = "lastItem";
    private static final String PERFORM_LAST = "performLastAction";

    private String lastUrl;
    private LaunchItem lastItem;
    private boolean performLastAction;

    /** @return the activity's access handler, added to it when it has none; null for a context that isn't one */
    @Nullable
    public static AccessHandler get(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        AccessHandler handler = (AccessHandler) fm.findFragmentByTag(TAG);
        if (handler == null) {
            handler = new AccessHandler();
            fm.beginTransaction().add(handler, TAG).commitNowAllowingStateLoss();
        }
        return handler;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            lastUrl = savedInstanceState.getString(LAST_URL);
            lastItem = savedInstanceState.getParcelable(LAST_ITEM);
            performLastAction = savedInstanceState.getBoolean(PERFORM_LAST);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LAST_URL, lastUrl);
        outState.putParcelable(LAST_ITEM, lastItem);
        outState.putBoolean(PERFORM_LAST, performLastAction);
    }

    /**
     * Opens the url when the user may see it; otherwise sends them to log in, or tells them they were removed.
     *
     * @return what the user needed, or null when there is no screen to act from
     */
    @Nullable
    public AuthenticationAction handleAccessToView(@NonNull String url, @Nullable LaunchItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        AuthenticationAction action = new NavigationAccessController().getAuthenticationAction(url, activity, item);
        switch (action) {
            case PROCEED_TO_CONTENT:
                open(activity, url);
                break;
            case MUST_LOGIN_TO_PROCEED:
            case MUST_BE_VISIBLE_TO_PROCEED:
                performLastAction = true;
                AuthenticationHelper.redirectActivityToLoginPage(activity, true, true);
                break;
            case REMOVED_FROM_EVENT:
                new AccessRevokedDialog().show(getParentFragmentManager(), AccessRevokedDialog.FRAGMENT_TAG);
                break;
        }
        return action;
    }

    private void open(Context context, String url) {
        try {
            Intent intent = new IntentBuilder().buildIntentFromUrl(context, url);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (NullIntentException e) {
            CCLogger.warn(TAG, "open", "no screen for " + url);
        }
    }

    /** Remembers the item the user asked for, to open it after they log in. */
    public void saveLastItem(@NonNull String url, @Nullable LaunchItem item) {
        lastUrl = url;
        lastItem = item;
    }

    public void clear() {
        lastUrl = null;
        lastItem = null;
        performLastAction = false;
    }

    /** @return whether an item waits for the user to log in */
    public boolean getPerformLastAction() {
        return performLastAction && lastUrl != null;
    }

    /** Opens the item that waited for the login if the user is now logged in; forgets it either way. */
    public void completeLastAction() {
        if (!getPerformLastAction()) {
            return;
        }
        String url = lastUrl;
        LaunchItem item = lastItem;
        clear();
        if (AuthenticationHelper.isAuthenticated()) {
            NavigationHelper.openWithAccessHandler(this, url, item);
        }
    }
}

package com.pelnenix.bearing.widget;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;

/**
 * The base of the event guide's screens: the active event (from the intent or the saved state, else the selected
 * event), the guide layout ({@code R.id.container} under the toolbar, in the drawer), fragment exchange, and
 * navigation to an item through the screen's {@link AccessHandler}. Its dialogs ask for runtime permissions through
 * its {@link PermissionManager} (the schedule's calendar export, the beacons' Bluetooth prompt).
 */
public class GuideActivity extends BaseDrawerOrBottomNavActivity implements ActiveEventHelper.IActiveEventContext,
        ManagedPermissionActivity {

    protected Event event;
    private PermissionManager permissionManager;

    @Override
    protected int specifyContentViewId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event is settled before super.onCreate, so anything the base class's creation reads
        // already finds it. A false return (neither the saved state nor the intent gave an event)
        // falls back to the selected event.
        if (!ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this)) {
            setActiveEvent(Event.getSelectedEvent());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored after the base class's state, under this activity's context, so that
        // initActiveEvent can restore the same event after re-creation.
        ActiveEventHelper.saveActiveEvent(outState, this);
    }

    @Override
    public PermissionManager getPermissionManager() {
        // Created on first use and kept for the activity's life. Permission results are passed to
        // this one instance, so the manager that asked is the one that hears the answer.
        if (permissionManager == null) {
            permissionManager = new PermissionManager(this);
        }
        return permissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The framework's handling (fragments' results included) runs first; the manager then sees
        // every result, whatever its request code.
        getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setActiveEvent(Event activeEvent) {
        event = activeEvent;
    }

    @Override
    public Event getActiveEvent() {
        return event;
    }

    /** Shows the fragment in the container, unless a fragment of its class is already there under the tag. */
    public void exchangeFragmentByTag(@NonNull Fragment fragment, @NonNull String tag, int containerId) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentByTag(tag);
        // The same class under the tag counts as already shown, and the passed instance is dropped
        // even if its arguments differ. A different class, or nothing under the tag, is replaced.
        if (current != null && current.getClass() == fragment.getClass()) {
            return;
        }
        // commit() is asynchronous, and it throws IllegalStateException if called after the
        // activity's state was saved.
        fm.beginTransaction().replace(containerId, fragment, tag).commit();
    }

    public AccessHandler getAccessHandler() {
        return AccessHandler.get(this);
    }

    /** Opens the url (of the launch item, if any) when the user may see it, else asks for what is missing. */
    public void navigateToLaunchItem(@NonNull String url, @Nullable LaunchItem launchItem) {
        NavigationHelper.openWithAccessHandler(getAccessHandler(), url, launchItem);
    }

    /** Logs the user out, then shows the event directory. */
    public void logOut() {
        AuthenticationHelper.logOut(this, null);
    }
}

/*
 * onPostCreate runs after the subclass has set its content, so it can find the drawer and the
 * bottom bar. Without a drawer layout there is nothing to set up, not even the bottom bar. A
 * screen that is not a navigation-drawer callback gets its drawer locked shut. Otherwise it gets a
 * toolbar toggle and a side navigation fragment, plus the bottom bar for NAX events.
 * setDrawerClosedAction and runDrawerClosedAction together defer one pending action until the
 * drawer has closed.
 */
package com.pelnenix.bearing.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.eventextras.SideNavigationFragment;
import com.pelnenix.bearing.client.eventguide.me.view.MeListFragment;
import com.pelnenix.bearing.client.eventguide.more.MoreFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;

/**
 * An event screen with the event's navigation: a side drawer ({@code R.id.drawer_layout}) and a bottom navigation
 * bar ({@code R.id.bottom_navigation}), whichever its layout has. A screen that is a
 * {@link DrawerNavigationHelper.NavigationDrawerCallbacks} fills the drawer with the {@link SideNavigationFragment}
 * (opened from the toolbar); on other screens the drawer stays closed. Such a screen of a guide (NAX) event also shows
 * the bottom navigation: its home, the Me tab and the More tab in the content container. The drawer's settings menu is carried out here
 * ({@link MenuItemSelectionHandler.MenuItemSelectionActions}).
 */
public abstract class BaseDrawerOrBottomNavActivity extends BaseGameActivity
        implements MenuItemSelectionHandler.MenuItemSelectionActions {

    /**
     * Marks the fragment in R.id.container. Setup reads it to remember the home class, and every
     * tab switch puts its fragment under this tag.
     */
    private static final String CENTER_FRAGMENT_TAG = "centerFragment";

    private Runnable drawerClosedAction;
    private Class<? extends Fragment> homeFragmentClass;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Calls the superclass first, so it finishes its own post-create setup before the drawer
        // is configured.
        super.onPostCreate(savedInstanceState);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer == null) {
            return;
        }
        // A screen without the callbacks keeps a drawer that cannot be swiped open, and gets no
        // toggle and no bottom bar.
        if (!(this instanceof DrawerNavigationHelper.NavigationDrawerCallbacks)) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null && Event.isNAXEventSelected()) {
            setUpBottomNavigation(bottomNavigation);
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.side_nav_open, R.string.side_nav_close);
        drawer.addDrawerListener(toggle);
        // syncState in onPostCreate matches the toolbar icon to the drawer state restored after
        // recreation.
        toggle.syncState();
        // A recreated activity already holds the restored side navigation fragment, so a new one
        // is added only when none is found.
        if (getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navigation_drawer, new SideNavigationFragment())
                    .commit();
        }
    }

    /** The tabs: the home the screen shows first, then Me and More, each in place of the other. */
    private void setUpBottomNavigation(BottomNavigationView bottomNavigation) {
        // Commits queued during onCreate are run first, so a center fragment added there can be
        // found by its tag.
        getSupportFragmentManager().executePendingTransactions();
        Fragment home = getSupportFragmentManager().findFragmentByTag(CENTER_FRAGMENT_TAG);
        // Only the class is kept. The home tab builds a new instance each time, and with no tagged
        // fragment it stays unselectable.
        homeFragmentClass = home != null ? home.getClass() : null;
        // The menu is cleared before inflating, so items are not added twice.
        bottomNavigation.getMenu().clear();
        bottomNavigation.inflateMenu(R.menu.guide_bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            Fragment fragment;
            if (item.getItemId() == R.id.bottom_nav_me) {
                fragment = new MeListFragment();
            } else if (item.getItemId() == R.id.bottom_nav_more) {
                fragment = new MoreFragment();
            } else if (homeFragmentClass != null) {
                try {
                    // Needs an accessible no-argument constructor; if the reflective call fails,
                    // the tab is not selected.
                    fragment = homeFragmentClass.newInstance();
                } catch (ReflectiveOperationException e) {
                    return false;
                }
            } else {
                return false;
            }
            // Each tab's fragment replaces the current one in the container under the same tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, CENTER_FRAGMENT_TAG).commit();
            return true;
        });
        showBottomNavigationView(true);
    }

    /** Runs the action once the drawer has closed (e.g. opening the item chosen in it). */
    public void setDrawerClosedAction(Runnable action) {
        // A newer action replaces one still pending. With no drawer, or a drawer that is not open,
        // it runs at once.
        drawerClosedAction = action;
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer == null || !drawer.isDrawerOpen(Gravity.START)) {
            runDrawerClosedAction();
            return;
        }
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // The listener removes itself, so it fires only for the next close.
                drawer.removeDrawerListener(this);
                runDrawerClosedAction();
            }
        });
    }

    private void runDrawerClosedAction() {
        Runnable action = drawerClosedAction;
        // The action is cleared before it runs. Several listeners can be waiting after repeated
        // calls, and clearing it first makes the action run at most once.
        drawerClosedAction = null;
        if (action != null) {
            action.run();
        }
    }

    public void closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    public void showBottomNavigationView(boolean show) {
        View bottomNavigation = findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            bottomNavigation.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showProfileSettings() {
        new IntentBuilder().showProfileSettings(null, null, this);
    }

    @Override
    public void logIn() {
        AuthenticationHelper.redirectActivityToLoginPage(this, false, false);
    }

    @Override
    public void showSettings() {
        NavigationHelper.openWithAccessHandler(AccessHandler.get(this), "nx://game", null);
    }

    @Override
    public void backToAllEvents() {
        startActivity(new IntentBuilder().buildEventDirectoryIntent(this));
    }

    @Override
    public void showMyBadge() {
        DrawerNavigationHelper.open("nx://myBadge", this, null);
    }

    @Override
    public void showDiagnosticTool() {
        startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, "nx://debug"));
    }

    @Override
    public void editProfilePhoto() {
        new IntentBuilder().showProfileSettings("photo", null, this);
    }
}

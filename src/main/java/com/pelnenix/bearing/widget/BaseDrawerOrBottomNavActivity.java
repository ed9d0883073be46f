package com.pelnenix.bearing.widget;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;

/**
 * An event screen with the event's navigation: a side drawer ({@code R.id.drawer_layout}) and a bottom navigation
 * bar ({@code R.id.bottom_navigation}), whichever its layout has.
 */
public abstract class BaseDrawerOrBottomNavActivity extends BaseGameActivity {

    private Runnable drawerClosedAction;

    /** Runs the action once the drawer has closed (e.g. opening the item chosen in it). */
    public void setDrawerClosedAction(Runnable action) {
        drawerClosedAction = action;
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer == null || !drawer.isDrawerOpen(Gravity.START)) {
            runDrawerClosedAction();
            return;
        }
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                drawer.removeDrawerListener(this);
                runDrawerClosedAction();
            }
        });
    }

    private void runDrawerClosedAction() {
        Runnable action = drawerClosedAction;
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
}

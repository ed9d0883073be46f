/*
 * Base for toolbar screens. On creation it installs the layout's CCToolbar as the support action
 * bar and hides the up button. While started, it keeps the status bar and toolbar colors in step
 * with the theme and re-tints them whenever a local theme-update broadcast arrives. The receiver
 * built in onStart is unregistered in onStop, so one registration is live per start. Search item
 * expansion and collapse are forwarded to registered ExpandSearchDelegate objects, and the
 * navigation button can be hidden or shown as an up arrow or a close icon.
 */
package com.pelnenix.bearing.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.view.util.CCToolbar;
import com.pelnenix.view.util.MenuStyleHelper;
import com.pelnenix.view.util.StyleManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseToolbarActivity extends AViewController {

    /**
     * Null when the layout has no view with the toolbar id; themeToolbar checks for that before
     * touching it.
     */
    protected CCToolbar toolbar;
    /**
     * Listeners told about search expansion; addExpandSearchDelegate keeps it free of duplicates,
     * and entries stay until removeExpandSearchDelegate is called.
     */
    private List<ExpandSearchDelegate> expandDelegates = new ArrayList<>();
    private BroadcastReceiver receiver;
    /**
     * Set by showCancelButton after it replaces the navigation icon, and cleared by showUpButton,
     * which uses it to reset the up display once.
     */
    private boolean isNavIconChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar must be installed before hideUpButton runs, because hideUpButton does
        // nothing while no support action bar exists.
        initActionBar();
        hideUpButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Theming here, as well as on broadcast, applies any theme change that happened while the
        // screen was stopped and its receiver unregistered.
        updateTheme();
        // A new receiver is created on every start and replaces the field, and onStop then
        // unregisters that same receiver.
        initBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            LocalBroadcastManager manger = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
            if (manger != null) {
                manger.unregisterReceiver(receiver);
            }
        }
    }

    @Override
    protected DBContext.DBContextType getDBContextType() {
        // Every subclass reports the EVENT context unless it overrides this method.
        return DBContext.DBContextType.EVENT;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //turn off menu button behavior.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Consuming the key-up stops the hardware menu key from opening the options menu.
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The toolbar theme is applied again each time the menu is created or prepared, after the
        // superclass has handled the menu.
        themeToolbar();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only menus containing the search item get the listener, and it is set again on every
        // preparation.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    onExpandSearchView(item);
                    // Returning true from both callbacks lets the expand or collapse go ahead.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    onCollapseSearchView(item);
                    return true;
                }
            });
        }
        themeToolbar();
        return true;
    }

    protected void initActionBar() {
        // The cast assumes the toolbar view is a CCToolbar.
        toolbar = (CCToolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
        }
    }

    private void initBroadcastReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionType = intent.getAction();
                // Only the theme-updated action is handled, which matches the single action added
                // to the filter below.
                switch (actionType) {
                    case "com.pelnenix.themeUpdated":
                        // Style colors under the decor view are refreshed first so that
                        // updateTheme reads the new values.
                        StyleManager.refreshColorValues(getWindow().getDecorView());
                        updateTheme();
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.themeUpdated");

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        if (manager != null) {
            manager.registerReceiver(receiver, filter);
        }
    }

    protected void updateTheme() {
        tintStatusColor();
        themeToolbar();
    }

    protected void onExpandSearchView(MenuItem item) {
        // The toolbar is rethemed before delegates are told; collapse does not retheme.
        themeToolbar();
        for (ExpandSearchDelegate delegate : expandDelegates) {
            delegate.onExpandSearchView(item);
        }
    }

    protected void onCollapseSearchView(MenuItem item) {
        for (ExpandSearchDelegate delegate : expandDelegates) {
            // Delegates get no menu item on collapse.
            delegate.onCollapseSearchView();
        }
    }

    private void themeToolbar() {
        if (toolbar == null) return;
        toolbar.updateTheme(this, getActionBarTitleColor(), getActionBarBackgroundColor());
    }


    public void hideUpButton() {
        // Each navigation method returns early when there is no support action bar, as when
        // initActionBar found no toolbar.
        if (null == getSupportActionBar()) return;
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }


    public void showUpButton() {
        if (null == getSupportActionBar()) return;
        getSupportActionBar().setHomeButtonEnabled(true);
        // When showCancelButton has swapped in the close icon, the up option is turned off here
        // and on again below, and the flag is cleared so this reset happens once per cancel.
        if(isNavIconChanged) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            isNavIconChanged = false;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The arrow is tinted with the title color so it matches the toolbar text.
        MenuStyleHelper.tintDrawerUpButton(toolbar, getActionBarTitleColor());
    }


    public void showCancelButton() {
        if (null == getSupportActionBar()) return;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The close icon replaces the up arrow, and its spoken description comes from
        // getContentDescription.
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_close);
        toolbar.setNavigationContentDescription(getContentDescription());
        isNavIconChanged = true;
        MenuStyleHelper.tintDrawerUpButton(toolbar, getActionBarTitleColor());
    }

    public CharSequence getContentDescription() {
        CharSequence contentDescription = getString(R.string.universal_cancel);
        // getCallingActivity is non-null only when this screen was started for a result; if the
        // caller is ScheduleActivity, the description names cancelling a filtered search instead
        // of a plain cancel.
        if (getCallingActivity() != null && getCallingActivity().getClassName().equals(ScheduleActivity.class.getName())) {
            contentDescription = getString(R.string.description_cancel_filtered_search);
        }
        return contentDescription;
    }

    public void addExpandSearchDelegate(ExpandSearchDelegate delegate) {
        // contains compares with equals, so a delegate equal to one already held is ignored rather
        // than notified twice.
        if (expandDelegates.contains(delegate)) return;
        expandDelegates.add(delegate);
    }

    public void removeExpandSearchDelegate(ExpandSearchDelegate delegate) {
        expandDelegates.remove(delegate);
    }

    protected void tintStatusColor() {
        Window w = getWindow();
        // Translucent status is cleared and system bar drawing is enabled so that
        // setStatusBarColor takes effect.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int staColor = getActionBarBackgroundColor();
        float[] hsv = new float[3];
        Color.colorToHSV(staColor, hsv);
        float value = hsv[2];
        // Brightness and saturation are each shifted by 0.1: values below 0.8 rise, and others
        // fall. For example, a background with value 0.5 and saturation 0.9 gives a status color
        // with value 0.6 and saturation 0.8.
        hsv[2] = value < 0.80f ? value + 0.1f : value - 0.1f;
        float saturation = hsv[1];
        hsv[1] = saturation < 0.80f ? saturation + 0.1f : saturation - 0.1f;
        int newColor = Color.HSVToColor(hsv);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(newColor);
    }

    /**
     * Implemented by code that must react to the search item expanding or collapsing; register it
     * with addExpandSearchDelegate.
     */
    public interface ExpandSearchDelegate {
        void onExpandSearchView(MenuItem item);

        void onCollapseSearchView();
    }

}

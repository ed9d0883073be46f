/*
 * Builds the directory screen once per activity. onCreate wires the drawer's login and data-centre
 * rows, the search box and two list fragments, and the tab strip picks the visible fragment
 * through showTab. Both fragments sit in one container and stay added, so switching tabs only
 * toggles show and hide, and each tab keeps the pages it has already loaded. submitSearch sends
 * the search text to both fragments at once, so the hidden tab is already filtered when the user
 * switches to it. The home button opens the drawer.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventdirectory.event.BaseEventListFragment;
import com.pelnenix.bearing.client.eventdirectory.event.CurrentAndFutureEventsListFragment;
import com.pelnenix.bearing.client.eventdirectory.event.PastEventsListFragment;
import com.pelnenix.bearing.client.global.service.HostProviderManager;

/**
 * The event directory (nx://eventDirectory), the launcher: a search box and two tabs, current & upcoming events
 * and past events, each a {@link BaseEventListFragment}. Its drawer (the action bar's home button) offers logging in
 * and switching the data centre ({@link DataCenterSwitchDialog}) when that feature is on.
 */
public class EventDirectoryController extends AppCompatActivity
{
    /**
     * These tags are the only way the code finds the fragments again, in showTab, submitSearch and
     * the restored-state check in onCreate, so the two values must stay distinct.
     */
    static final String CURRENT_TAG = "current";
    static final String PAST_TAG = "past";

    /**
     * Set in onCreate and read by submitSearch, so submitSearch must not run before onCreate has
     * set it.
     */
    private EditText searchView;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_directory);
        drawerLayout = findViewById(R.id.event_directory_drawer_layout);
        // getSupportActionBar returns null when the theme has no action bar, and then the home
        // button that opens the drawer is never shown.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        View login = findViewById(R.id.event_directory_drawer_login);
        // The login row's visibility is set only here, from the login state at the time the
        // activity is created.
        login.setVisibility(AuthenticationHelper.isAuthenticated() ? View.GONE : View.VISIBLE);
        login.setOnClickListener(v -> {
            // When data-centre switching is on, the login row opens the switch dialog with
            // argument 1 instead of the login page, and the drawer stays open behind the dialog.
            if (HostProviderManager.isEnabled())
            {
                DataCenterSwitchDialog.newInstance(1).show(getSupportFragmentManager(), "dataCenterSwitch");
            }
            else
            {
                // The drawer is closed before leaving, so it is not open when the user comes back
                // from the login page.
                closeDrawer();
                AuthenticationHelper.redirectActivityToLoginPage(this, false, false);
            }
        });
        View dataCenter = findViewById(R.id.event_directory_drawer_data_center);
        dataCenter.setVisibility(HostProviderManager.isEnabled() ? View.VISIBLE : View.GONE);
        dataCenter.setOnClickListener(v -> {
            closeDrawer();
            // The argument depends on the login state: 2 for a logged-in user and 3 otherwise.
            DataCenterSwitchDialog.newInstance(AuthenticationHelper.isAuthenticated() ? 2 : 3).show(getSupportFragmentManager(), "dataCenterSwitch");
        });
        searchView = findViewById(R.id.event_directory_search);
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            submitSearch();
            // Every editor action submits the search, but only the search action is reported as
            // handled, so other actions still get the keyboard's default handling.
            return actionId == EditorInfo.IME_ACTION_SEARCH;
        });

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored both fragments, so they are
        // added only on a first start. Adding them again would put duplicate lists in the
        // container.
        if (fm.findFragmentByTag(CURRENT_TAG) == null)
        {
            // commitNow makes both fragments findable by tag straight away, which the PAST_TAG
            // lookup and showTab just below depend on.
            fm.beginTransaction()
              .add(R.id.event_directory_content, new CurrentAndFutureEventsListFragment(), CURRENT_TAG)
              .add(R.id.event_directory_content, new PastEventsListFragment(), PAST_TAG)
              .commitNow();
        }

        // Restores the tab that was showing. If the past fragment was visible when state was
        // saved, isHidden() is false and selected is 1. On a fresh start selected is 0.
        int selected = savedInstanceState != null && !fm.findFragmentByTag(PAST_TAG).isHidden() ? 1 : 0;
        // showTab runs before the listener is attached, so the tabs added below with the selected
        // flag do not trigger it, and the visible fragment already matches the selected tab.
        showTab(selected);
        TabLayout tabs = findViewById(R.id.event_directory_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.event_directory_current_tab), selected == 0);
        tabs.addTab(tabs.newTab().setText(R.string.event_directory_past_tab), selected == 1);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The home button enabled in onCreate opens the drawer here instead of navigating up.
        if (item.getItemId() == android.R.id.home)
        {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeDrawer()
    {
        // Closes the drawer on the start side, the same side onOptionsItemSelected opens.
        drawerLayout.closeDrawer(Gravity.START);
    }

    /** Shows the current (0) or the past (1) events. */
    private void showTab(int position)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Position 0 shows the current tab and hides the past one; any other position does the
        // reverse. Both fragments must already be added.
        transaction.show(fm.findFragmentByTag(position == 0 ? CURRENT_TAG : PAST_TAG));
        transaction.hide(fm.findFragmentByTag(position == 0 ? PAST_TAG : CURRENT_TAG));
        // The switch is applied synchronously, so isHidden reads the new state as soon as this
        // method returns.
        transaction.commitNow();
    }

    /** Lists the events matching the search box in both tabs (all events when it is empty). */
    public void submitSearch()
    {
        // Trimming turns a query of only spaces into an empty string, which setQuery stores as
        // null, meaning no filter.
        String query = searchView.getText().toString().trim();
        for (String tag : new String[]{CURRENT_TAG, PAST_TAG})
        {
            BaseEventListFragment fragment = (BaseEventListFragment)getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment that is not added yet is skipped. Each fragment found restarts its own
            // loader with the new term.
            if (fragment != null)
            {
                fragment.setQuery(query);
            }
        }
    }
}

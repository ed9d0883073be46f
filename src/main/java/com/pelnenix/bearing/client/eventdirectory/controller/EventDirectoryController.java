package com.pelnenix.bearing.client.eventdirectory.controller;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.event.BaseEventListFragment;
import com.pelnenix.bearing.client.eventdirectory.event.CurrentAndFutureEventsListFragment;
import com.pelnenix.bearing.client.eventdirectory.event.PastEventsListFragment;

/**
 * The event directory (nx://eventDirectory), the launcher: a search box and two tabs, current & upcoming events
 * and past events, each a {@link BaseEventListFragment}.
 */
public class EventDirectoryController extends AppCompatActivity
{
    static final String CURRENT_TAG = "current";
    static final String PAST_TAG = "past";

    private EditText searchView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_directory);
        searchView = findViewById(R.id.event_directory_search);
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            submitSearch();
            return actionId == EditorInfo.IME_ACTION_SEARCH;
        });

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(CURRENT_TAG) == null)
        {
            fm.beginTransaction()
              .add(R.id.event_directory_content, new CurrentAndFutureEventsListFragment(), CURRENT_TAG)
              .add(R.id.event_directory_content, new PastEventsListFragment(), PAST_TAG)
              .commitNow();
        }

        int selected = savedInstanceState != null && !fm.findFragmentByTag(PAST_TAG).isHidden() ? 1 : 0;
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

    /** Shows the current (0) or the past (1) events. */
    private void showTab(int position)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.show(fm.findFragmentByTag(position == 0 ? CURRENT_TAG : PAST_TAG));
        transaction.hide(fm.findFragmentByTag(position == 0 ? PAST_TAG : CURRENT_TAG));
        transaction.commitNow();
    }

    /** Lists the events matching the search box in both tabs (all events when it is empty). */
    public void submitSearch()
    {
        String query = searchView.getText().toString().trim();
        for (String tag : new String[]{CURRENT_TAG, PAST_TAG})
        {
            BaseEventListFragment fragment = (BaseEventListFragment)getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null)
            {
                fragment.setQuery(query);
            }
        }
    }
}

package com.pelnenix.bearing.client.eventguide.schedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.theme.ThemeUpdateableFragment;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.schedule.tabs.ScheduleTabsViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.view.StyledFloatingActionButton;
import com.pelnenix.view.StyledTabLayout;

/**
 * Hosts the schedule's tabs ({@link ScheduleListTab} "All sessions" and {@link MyScheduleTab} "My schedule", as
 * {@link ScheduleTabsViewModel} decides for the event) in a pager, one list fragment per tab.
 * <p>
 * Arguments (from {@link ScheduleActivity}, or the nx://activities / nx://mySchedule URL):
 * {@code "tab"}, the {@code R.id.*_tab} id of the tab to open first (an int, or its string form as in the URL's
 * {@code tab} query parameter), and {@code "filterQueryString"}, the deep link whose filter the lists apply. All the
 * arguments (the intent's extras included) are handed on to the tabs' fragments.
 * <p>
 * The tabs that support it ({@link ScheduleTab#isAddButtonSupported()}) show an "add" button that asks to create an
 * appointment from the tab's nx URL; the tab's list (MyScheduleListFragment) receives the resulting
 * {@code com.pelnenix.appointment.create} broadcast and opens the form.
 */
public class ScheduleTabsFragment extends ThemeUpdateableFragment {

    private static final String ARG_TAB = "tab";

    @Nullable
    private ScheduleTabsViewModel viewModel;

    @Nullable
    private StyledTabLayout tabLayout;

    @Nullable
    private ViewPager viewPager;

    @Nullable
    private StyledFloatingActionButton addButton;

    public ScheduleTabsFragment() {
        // created by ScheduleActivity and, by reflection, through UrlMap
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Event event = ActiveEventHelper.getActiveEvent(this);
        if (event != null) {
            viewModel = new ScheduleTabsViewModel(event);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_tabs, container, false);
        tabLayout = view.findViewById(R.id.schedule_tabs_tab_layout);
        viewPager = view.findViewById(R.id.schedule_tabs_view_pager);
        addButton = view.findViewById(R.id.schedule_tabs_add_button);

        int tabsCount = viewModel != null ? viewModel.getTabsCount() : 0;

        viewPager.setAdapter(new ScheduleTabsPagerAdapter(getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(Math.max(1, tabsCount - 1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateAddButton(position);
            }
        });

        tabLayout.setupWithViewPager(viewPager);
        // A single tab needs no tab strip
        tabLayout.setVisibility(tabsCount > 1 ? View.VISIBLE : View.GONE);

        if (savedInstanceState == null && viewModel != null) {
            // The pager restores its own page after a configuration change
            int position = viewModel.getTabIndex(getRequestedTabId());
            if (position >= 0 && position < tabsCount) {
                viewPager.setCurrentItem(position, false);
            }
        }

        addButton.setOnClickListener(v -> onAddButtonClicked());
        updateAddButton(viewPager.getCurrentItem());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whether a tab may add (e.g. create appointments) depends on the login state, which may have changed
        if (viewPager != null) {
            updateAddButton(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabLayout = null;
        viewPager = null;
        addButton = null;
    }

    @Override
    protected void updateTheme() {
        if (tabLayout != null) {
            tabLayout.refreshThemeValues();
        }
        if (addButton != null) {
            addButton.refreshThemeValues();
        }
    }

    /**
     * @return the {@code R.id.*_tab} id of the tab to open first, or 0 when none was asked for
     */
    private int getRequestedTabId() {
        Bundle args = getArguments();
        if (args == null) {
            return 0;
        }
        Object tab = args.get(ARG_TAB);
        if (tab instanceof Integer) {
            return (Integer) tab;
        }
        String tabKey = tab != null ? tab.toString() : null;
        if (TextUtils.isEmpty(tabKey)) {
            return 0;
        }
        try {
            return Integer.parseInt(tabKey.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Nullable
    private ScheduleTab getCurrentTab() {
        if (viewModel == null || viewPager == null) {
            return null;
        }
        return viewModel.getTab(viewPager.getCurrentItem());
    }

    private void updateAddButton(int position) {
        if (addButton == null) {
            return;
        }
        ScheduleTab tab = viewModel != null ? viewModel.getTab(position) : null;
        if (tab != null && tab.isAddButtonSupported()) {
            addButton.show();
        } else {
            addButton.hide();
        }
    }

    private void onAddButtonClicked() {
        ScheduleTab tab = getCurrentTab();
        if (tab != null && tab.isAddButtonSupported()) {
            // After the login checks this broadcasts com.pelnenix.appointment.create with the tab's URL as source
            AppointmentRequirements.handleAppointmentCreationRequest(tab.getNxUrl());
        }
    }

    /**
     * @return a new list fragment for the tab, with this fragment's arguments
     */
    @NonNull
    private Fragment createTabFragment(@NonNull ScheduleTab tab) {
        Fragment fragment = tab instanceof MyScheduleTab
                ? new MyScheduleListFragment()
                : new ScheduleListFragment();
        Bundle args = new Bundle();
        if (getArguments() != null) {
            args.putAll(getArguments());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One page per tab of the view model. The schedule lists load when they become the visible page, through
     * {@link Fragment#setUserVisibleHint(boolean)}, so the adapter keeps that behaviour.
     */
    private final class ScheduleTabsPagerAdapter extends FragmentPagerAdapter {

        @SuppressWarnings("deprecation")
        ScheduleTabsPagerAdapter(@NonNull FragmentManager fragmentManager) {
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            ScheduleTab tab = viewModel != null ? viewModel.getTab(position) : null;
            if (tab == null) {
                throw new IllegalStateException("No schedule tab at position " + position);
            }
            return createTabFragment(tab);
        }

        @Override
        public int getCount() {
            return viewModel != null ? viewModel.getTabsCount() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The tab's id, so a page keeps its fragment when the tabs are reordered (NAX events)
            ScheduleTab tab = viewModel != null ? viewModel.getTab(position) : null;
            return tab != null ? tab.getTabId() : position;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            ScheduleTab tab = viewModel != null ? viewModel.getTab(position) : null;
            return tab != null ? getString(tab.getTitleId()) : null;
        }
    }
}

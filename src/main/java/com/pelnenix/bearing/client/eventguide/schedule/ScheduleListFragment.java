/*
 * Shows the multi-day schedule list with a search box and a filter button, and shows a banner
 * while a filter is active. The search state lives in one SearchParcel, which is created lazily,
 * saved in onSaveInstanceState and restored in onCreate. The filter button starts
 * ScheduleFilterActivity with request code 99, and onActivityResult rebuilds scheduleFilter from
 * the returned query string. Every list reload goes through the four-argument loadList, so the
 * banner is refreshed after each load, and the banner text is built on a thread pool before being
 * applied on the main thread.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.search.SearchParcel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.view.EmptyScheduleRecyclerView;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class ScheduleListFragment extends MultiDaysScheduleListFragment implements BaseToolbarActivity.ExpandSearchDelegate {
    /**
     * Holds the expanded flag, the typed but unsubmitted text and the submitted text; it stays
     * null until it is restored or getSearchParcel first creates it.
     */
    private SearchParcel searchParcel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The state is restored only on recreation; otherwise getSearchParcel creates an empty
        // parcel on demand.
        if(savedInstanceState != null) {
            searchParcel = savedInstanceState.getParcelable("search_parcel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        updateFilterBanner();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for expand and collapse callbacks only when the host is a BaseToolbarActivity;
        // in any other host, onExpandSearchView and onCollapseSearchView are not called from here.
        if (getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).addExpandSearchDelegate(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 matches the one the filter button uses, and replacing scheduleFilter
        // with one built from the returned query string discards the previous filter.
        if (resultCode == Activity.RESULT_OK && requestCode == 99) {
            scheduleFilter = new ScheduleFilter(data.getStringExtra("filterQueryString"));
            logEventPageViewedMetrics();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("search_parcel", searchParcel);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedule_list_fragment, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Typed text is preferred over submitted text, so a query typed but not yet submitted
        // reappears when the menu is rebuilt; if nothing is typed, the submitted query is shown.
        String searchText = getSearchParcel().getOngoingSearch().toString();
        if (TextUtils.isEmpty(searchText)) {
            searchText = getSearchParcel().getSubmittedSearch().toString();
        }

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            // The focus listener that hides the bottom navigation is attached only when
            // Event.isNAXEventSelected() is true.
            if (Event.isNAXEventSelected()) {
                searchView.setOnQueryTextFocusChangeListener((view, queryTextFocused) -> {
                    // Hide the bottom nav while the search text field has focus
                    if (getActivity() instanceof BaseDrawerOrBottomNavActivity) {
                        ((BaseDrawerOrBottomNavActivity) getActivity()).showBottomNavigationView(!queryTextFocused);
                    }
                });
            }

            // The expanded state is restored after a menu rebuild; setQuery passes false so that
            // restoring the text does not submit it again, and clearFocus keeps the field from
            // taking focus.
            if (getSearchParcel().isSearchExpanded()) {
                searchItem.expandActionView();
                searchView.setIconified(false);
                searchView.setQuery(searchText, false);
                searchView.clearFocus();
            } else {
                searchItem.collapseActionView();
            }

            searchView.setQueryHint(getString(R.string.universal_search));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting stores the text as the submitted search, scrolls back to the top
                    // and reloads, because loadList reads the submitted search rather than the
                    // typed text.
                    getSearchParcel().setSubmittedSearch(s);
                    getRecyclerView().scrollToPosition(0);
                    loadList();
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Typing only records the ongoing text and never triggers a reload.
                    getSearchParcel().setOngoingSearch(s);
                    return true;
                }
            });
        }

        MenuItem filterItem = menu.findItem(R.id.action_filter);
        // The filter action is a styled text view, and tapping it opens the filter screen with the
        // current filter string for result code 99.
        TextView filterButton = ActionBarMenuItemStyler.getStyledTextActionView(getActivity(),
                getResources().getColor(R.color.nav_bar_text), android.R.color.holo_blue_light, android.R.color.transparent,
                view -> {
                    Intent scheduleFilterIntent = new Intent(getActivity(), ScheduleFilterActivity.class);
                    scheduleFilterIntent.putExtra("filterQueryString", scheduleFilter.getFilterQueryString());
                    startActivityForResult(scheduleFilterIntent, 99);
                });
        filterButton.setText(R.string.schedule_schedule_filter_button);
        filterItem.setActionView(filterButton);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @NonNull
    SearchParcel getSearchParcel() {
        // Lazy creation guarantees callers a non-null parcel even before any state has been
        // restored.
        if (searchParcel == null) {
            searchParcel = new SearchParcel();
        }
        return searchParcel;
    }

    @Override
    protected Uri getSpinnerContentUri(@NonNull Event event) {
        return EventContentProvider.buildListUri(event, "schedule_dates").build();
    }

    @Override
    protected Uri getSpinnerObservedContentChangeUri(@NonNull Event event) {
        // Returns no URI to observe for changes to the date spinner's content.
        return null;
    }

    @Override
    protected int getListEmptyViewMode() {
        // A non-empty submitted search selects the search-specific empty view, so that "no
        // results" can be told apart from an empty schedule.
        if (!TextUtils.isEmpty(getSearchParcel().getSubmittedSearch().toString())) {
            return EmptyScheduleRecyclerView.EMPTY_VIEW_MODE_SEARCH;
        }
        return super.getListEmptyViewMode();
    }

    protected void updateFilterBanner() {
        if (getView() == null) {
            return;
        }

        // The banner is hidden first and shown again only when the background task delivers text,
        // so it stays hidden once no filter is active.
        getView().findViewById(R.id.filter_banner_container).setVisibility(View.GONE);

        if (listViewModel != null && listViewModel.getScheduleFilter() != null && listViewModel.getScheduleFilter().hasFilter()) {
            // The banner text is computed in doInBackground on the thread pool, and onPostExecute
            // then applies it on the main thread and rebuilds the options menu.
            AsyncTaskInstrumentation.executeOnExecutor(new AsyncTask<ScheduleFilter, Void, String>() {
                @Override
                protected String doInBackground(ScheduleFilter... objects) {
                    return listViewModel.getScheduleFilter().getFilterNames().getFilterBannerText(getContext());
                }

                @Override
                protected void onPostExecute(String bannerText) {
                    setFilterBannerText(bannerText);
                    ActivityCompat.invalidateOptionsMenu(getActivity());
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR, listViewModel.getScheduleFilter());
        }
    }

    @SuppressLint("CutPasteId")
    final void setFilterBannerText(@NonNull final String filterBannerText) {
        if (getView() == null) {
            return;
        }

        View filterBanner = getView().findViewById(R.id.filter_banner_container);
        filterBanner.setVisibility(View.VISIBLE);
        TextView bannerText = filterBanner.findViewById(R.id.filter_banner_text);
        // The filter names returned by getFilterBannerText are inserted into the
        // schedule_filter_banner string resource.
        bannerText.setText(getString(R.string.schedule_filter_banner, filterBannerText));

        // Clear hides the banner, clears every filter on scheduleFilter and reloads; the reload
        // calls updateFilterBanner again, which leaves the banner hidden if no filter remains.
        filterBanner.findViewById(R.id.filter_banner_clear_button).setOnClickListener(view -> {
            if (getView() == null) {
                return;
            }
            getView().findViewById(R.id.filter_banner_container).setVisibility(View.GONE);
            if (scheduleFilter != null) {
                scheduleFilter.clearAllFilter();
                loadList();
            }
        });
    }

    @Override
    public void onExpandSearchView(MenuItem menuItem) {
        // Only the flag is recorded, and onCreateOptionsMenu reads it to re-expand the search view
        // whenever the menu is rebuilt.
        getSearchParcel().setSearchExpanded(true);
    }

    @Override
    public void onCollapseSearchView() {
        // Collapsing resets both texts before reloading, so the list goes back to its unsearched
        // contents.
        getSearchParcel().setOngoingSearch(null);
        getSearchParcel().setSubmittedSearch(null);
        getSearchParcel().setSearchExpanded(false);
        loadList();
    }

    private void loadList() {
        // Reloads the currently selected date and forces a refresh.
        loadList(listViewModel.getSelectedDate(), true);
    }

    @Override
    protected boolean loadList(String dateString, boolean forceRefresh) {
        // Only the submitted search is passed on; text that is still being typed does not affect
        // the list.
        return loadList(dateString, scheduleFilter, getSearchParcel().getSubmittedSearch().toString(), forceRefresh);
    }

    @Override
    protected boolean loadList(String dateString, ScheduleFilter scheduleFilter, String submittedSearch, boolean forceRefresh) {
        boolean result = super.loadList(dateString, scheduleFilter, submittedSearch, forceRefresh);
        // The banner is refreshed after the base load, whichever overload started the reload.
        updateFilterBanner();
        return result;
    }
}

/*
 * Shows a list of schedule sessions in a RecyclerView, with the data loaded by a view model that
 * is looked up through the child fragment manager. onCreate chooses the filter and hands it to the
 * view model, onStart attaches the load and user-action callbacks and loads data if the page is
 * visible, and onStop detaches them again. Each finished load runs the callback, which creates the
 * adapter once, refreshes its settings and items, and scrolls to the current day on the first
 * load. A change from hidden to visible in setUserVisibleHint logs the page view, triggers the
 * achievement and loads data, while a change from visible to hidden turns on reload when content
 * changes.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pelnenix.arch.lifecycle.ViewModel;
import com.pelnenix.arch.lifecycle.ViewModelHolderFragment;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleItemAnimator;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.BaseScheduleListViewModel;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.EntityPolicyHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.ScheduleDialogHelper;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyScheduleRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base Fragment for displaying a list of sessions.
 *
 */
public class BaseScheduleListFragment extends RecyclerFragment {

    /**
     * Null until the first finished load, when the load callback creates it and then reuses it for
     * every later load.
     */
    protected ScheduleListRecyclerAdapter adapter;
    protected ScheduleFilter scheduleFilter;
    protected ScheduleDialogHelper scheduleDialogHelper;
    protected BaseScheduleListViewModel listViewModel;
    private EntityPolicyHelper entityPolicyHelper;
    /**
     * Last value passed to setUserVisibleHint, starting false, so that only real hidden/visible
     * transitions trigger work.
     */
    private boolean isVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entityPolicyHelper = new EntityPolicyHelper();
        scheduleDialogHelper = new ScheduleDialogHelper();
        // The view model class comes from getListViewModelClass, so a subclass can supply its own
        // subtype here.
        listViewModel = ViewModelHolderFragment.getViewModel(getChildFragmentManager(), getListViewModelClass());
        listViewModel.setObservedUri(getObservedUri());

        Bundle bundle = getArguments();
        // The filter is chosen in order: from the view model when recreating, otherwise from the
        // "filterQueryString" argument, and if still null, from the launching intent's data string
        // below.
        if (savedInstanceState != null) {
            scheduleFilter = listViewModel.getScheduleFilter();
        } else if (bundle != null && !TextUtils.isEmpty(bundle.getString("filterQueryString"))) {
            scheduleFilter = new ScheduleFilter(bundle.getString("filterQueryString"));
        }
        // in case ScheduleFilter is applied from deep link
        if (scheduleFilter == null && !TextUtils.isEmpty(getActivity().getIntent().getDataString())) {
            scheduleFilter = new ScheduleFilter(getActivity().getIntent().getDataString());
        }
        // The filter may still be null here, meaning an unfiltered list.
        listViewModel.setInitialScheduleFilter(scheduleFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        getRecyclerView().addItemDecoration(dividerItemDecoration);
        getRecyclerView().setItemAnimator(new ScheduleItemAnimator());
        return view;
    }

    @Override
    protected int getContentId() {
        return R.layout.schedule_list_layout;
    }

    @Override
    protected Uri getListUri() {
        return null; // use from Model
    }

    @Override
    public void onStart() {
        super.onStart();
        // An intent extra can override the activity title; an empty or missing value keeps the
        // current title.
        String title = getActivity().getIntent().getStringExtra("launch_item_display_name");
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
        // Callbacks are attached before loadData so the load result reaches this fragment.
        setupViewModelCallbacks();

        // Hidden pages skip loading here; setUserVisibleHint does it when they become visible.
        if (getUserVisibleHint()) {
            triggerPageViewedGameAchievement();
            logEventPageViewedMetrics();
            loadData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        clearViewModelCallbacks();

        if (getUserVisibleHint()) {
            // During a configuration change such as rotation the flag is set false, so only a real
            // stop makes the list reload when content changes.
            enableReloadWhenContentChanged(!getActivity().isChangingConfigurations());
        }
    }

    /**
     * Hook run at the end of every finished list load; subclasses can override it.
     */
    protected void postOnLoadFinished() {
        // do nothing.
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: true then false enables reload on content change; false then true loads data,
        // but only once the fragment is added; repeating the same value does nothing but store it.
        if (!isVisibleToUser && isVisible) {
            enableReloadWhenContentChanged(true);
        } else if (isVisibleToUser && !isVisible && isAdded()) { // only trigger these upon a visible fragment transition
            triggerPageViewedGameAchievement();
            logEventPageViewedMetrics();
            loadData(false);
        }
        isVisible = isVisibleToUser;
    }

    protected void logEventPageViewedMetrics() {
        TrackedParameterMap additionalParameters = new TrackedParameterMap();
        additionalParameters.put(TrackedParameterType.VIEW_TITLE, getAnalyticsTitle());
        // Uses the filtered or plain list type from getAnalyticsType, so the logged type follows
        // the current filter.
        AnalyticsEngine.pageViewed(
                TrackedActionType.EVENT_PAGE_VIEWED,
                getAnalyticsType(),
                "activities",
                getArguments(),
                additionalParameters);
    }

    protected void triggerPageViewedGameAchievement() {
        triggerGameAchievement(PlayerAction.TriggerName.VIEW_SCHEDULE);
    }

    protected void triggerGameAchievement(PlayerAction.TriggerName triggerName) {
        // A no-op when the host activity is not a GuideActivity.
        if (getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).registerPlayerAction(triggerName);
        }
    }

    protected String getAnalyticsTitle() {
        return getString(R.string.analytics_schedule_page_view_title);
    }

    protected TrackedParameterType getAnalyticsType() {
        // The filtered type is reported only when a filter exists and reports that it holds filter
        // values.
        return scheduleFilter != null && scheduleFilter.hasFilter()
                ? TrackedParameterType.VIEW_TYPE_FILTERED_LIST
                : TrackedParameterType.VIEW_TYPE_LIST;
    }

    protected void loadData(boolean reload) {
        // Loads with no date and no search text, using the current filter.
        loadList(null, scheduleFilter, null, reload);
    }

    protected int getListEmptyViewMode() {
        // Picks the empty-state message: the filtered mode when a filter is active, the plain
        // schedule mode otherwise.
        return scheduleFilter != null && scheduleFilter.hasFilter()
                ? EmptyScheduleRecyclerView.EMPTY_VIEW_MODE_FILTERED
                : EmptyScheduleRecyclerView.EMPTY_VIEW_MODE_SCHEDULE;
    }

    protected int getListHeaderDisplayMode() {
        // Header mode passed to the adapter on each load; subclasses override it, for example to
        // choose by selected date.
        return 0;
    }

    /**
     * Different subtypes of schedule list can have a custom view model that extends
     * {@link BaseScheduleListViewModel} by overriding the method.
     *
     * @return {@link BaseScheduleListViewModel} or Custom view model
     */
    protected Class<? extends BaseScheduleListViewModel> getListViewModelClass() {
        return BaseScheduleListViewModel.class;
    }

    protected Uri getObservedUri() {
        // The view model watches the selected event's "activity-tracks" list URI for content
        // changes.
        return EventContentProvider
                .buildListUri(Event.getSelectedEvent(), "activity-tracks")
                .build();
    }

    protected void setupViewModelCallbacks() {
        if (listViewModel != null) {
            listViewModel.setCallback(getOnListFinishLoadingCallback());
            listViewModel.setOnUserActionsCallback(getOnUserActionCallback());
        }
    }

    protected void clearViewModelCallbacks() {
        if (listViewModel != null) {
            listViewModel.clearCallback();
            listViewModel.clearUserAction();
        }
    }

    protected boolean loadList(String date, ScheduleFilter filter, String search, boolean reloadFromServer) {
        // Returns whatever the view model reports for the load request.
        return listViewModel.loadScheduleListData(date, filter, search, reloadFromServer);
    }

    protected ViewModel.ViewModelCallbacks<ObservableArrayList<ScheduleListItemViewModel>> getOnListFinishLoadingCallback() {
        return new ViewModel.ViewModelCallbacks<ObservableArrayList<ScheduleListItemViewModel>>() {
            @Override
            public void onLoadFinished(ObservableArrayList<ScheduleListItemViewModel> oldData, final ObservableArrayList<ScheduleListItemViewModel> newData) {
                final Event event = Event.getSelectedEvent();
                // With no selected event the callback returns before setLoading(false), so the
                // list stays in its loading state.
                if (event == null) {
                    return; // This shouldn't normally happen, but we shouldn't crash either.
                }
                final String eventOid = event.getOid();
                // A null previous list marks the first load, which is the only case that
                // auto-scrolls.
                final boolean firstLoad = (oldData == null);

                // The time zone and time format are fixed from the event when the adapter is first
                // built; later loads keep them.
                if (adapter == null) {
                    SimpleDateFormat timeFormat = getEventTimeFormat(event);
                    adapter = new ScheduleListRecyclerAdapter(TimeZone.getTimeZone(event.getTimeZone()), timeFormat);
                    adapter.setOnToggleListener(new ScheduleListRecyclerAdapter.OnToggleListener() {
                        @Override
                        public void onChange(int position, @NonNull String shareId, boolean selectedFromEmpty, boolean selectedFromWaitlistAutoRegistration) {
                            // Only a session added from an empty state counts toward the
                            // add-session achievement; every toggle still goes to the view model.
                            if (selectedFromEmpty) {
                                triggerGameAchievement(PlayerAction.TriggerName.ADD_SESSION);
                            }
                            handleAddToScheduleAction(eventOid, position, shareId, selectedFromEmpty);
                        }
                    });
                }
                ((EmptyScheduleRecyclerView) getRecyclerView()).setEmptyViewMode(getListEmptyViewMode());
                // These settings are refreshed on each load because the filter, the selected date
                // and the event flags can change between loads.
                adapter.setHeaderDisplayMode(getListHeaderDisplayMode());
                adapter.setScheduleAddEnabled(event.isSessionSchedulingEnabled());
                adapter.setSessionCapacityIntegrationEnabled(event.getSessionCapacityIntegrationEnabled());
                adapter.setItems(newData);
                // The adapter is attached only if the RecyclerView does not already hold it.
                if (getRecyclerView().getAdapter() != adapter) {
                    getRecyclerView().setAdapter(adapter);
                }
                setLoading(false);
                handleAutoScrolledPosition(firstLoad);
                postOnLoadFinished();
            }
        };
    }

    protected BaseScheduleListViewModel.OnUserActionsCallback getOnUserActionCallback() {
        return new BaseScheduleListViewModel.OnUserActionsCallback() {
            @Override
            public void onSuccess(boolean added) {
                // Only additions show a toast; removals complete silently.
                if (added) {
                    Toast.makeText(
                            ApplicationDelegate.getContext(),
                            ApplicationDelegate
                                    .getContext()
                                    .getResources()
                                    .getString(R.string.schedule_added_to_schedule_message),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    protected void handleAutoScrolledPosition(boolean firstLoad) {
        final Event event = Event.getSelectedEvent();
        // Does nothing without a selected event or a RecyclerView.
        if (event != null && getRecyclerView() != null) {
            if (firstLoad) {
                // Scroll to current day when notifying data set changed for the first time
                Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone(event.getTimeZone()));

                // Finds the row closest to "now" in the event's time zone; when no row matches
                // (-1) the list scrolls to the top, position 0.
                int position = adapter.getClosestPositionToDate(currentCalendar);
                if (position == -1) {
                    position = 0;
                }
                getRecyclerView().scrollToPosition(position);
            }
        } else {
            return;
        }
    }

    /**
     * Lets the view model handle adding the session to the schedule or removing it.
     */
    protected void handleAddToScheduleAction(String eventOid, final int position, String shareId, boolean selectedFromEmpty) {
        if (listViewModel != null) {
            // Adding or removing the session is left to the view model, given the event id, row
            // position, share id and whether it started empty.
            listViewModel.toggleAddToScheduleForLimitedCapacitySession(eventOid, position, shareId, selectedFromEmpty);
        }
    }

    protected void enableReloadWhenContentChanged(boolean enableValue) {
        if (listViewModel != null) {
            // Skipped when no view model exists.
            listViewModel.setEnableReloadWhenContentChanged(enableValue);
        }
    }

    private SimpleDateFormat getEventTimeFormat(@NonNull Event event) {
        SimpleDateFormat timeFormat;
        // Follows the device's 24-hour setting: 14:05 is shown as "14:05" or "2:05 PM", in the
        // event's time zone rather than the device's.
        if (DateFormat.is24HourFormat(ApplicationDelegate.getContext())) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        }
        timeFormat.setTimeZone(TimeZone.getTimeZone(event.getTimeZone()));
        return timeFormat;
    }
}

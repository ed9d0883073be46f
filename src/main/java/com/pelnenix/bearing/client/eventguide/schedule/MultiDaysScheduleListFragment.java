/*
 * Adds a day spinner above the schedule list. A second view model loads the event's date range as
 * a Cursor, which fills the spinner, and choosing a day loads the list for that date. loadData is
 * overridden to load only the date range, so list loads come from the spinner's selection
 * listener. The chosen spinner position is kept in the saved instance state; otherwise the day
 * closest to today, or the first day, is selected. Subclasses supply the URIs for the spinner
 * content and its change notifications.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.arch.lifecycle.ViewModel;
import com.pelnenix.arch.lifecycle.ViewModelHolderFragment;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.DateSpinnerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleDateSpinnerViewModel;
import com.pelnenix.bearing.client.model.Event;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class MultiDaysScheduleListFragment extends BaseScheduleListFragment {
    protected ScheduleDateSpinnerViewModel dateSpinnerViewModel;

    protected Spinner daySpinner;

    protected DateSpinnerAdapter dateSpinnerAdapter;

    /**
     * -1 means no day has been chosen or restored yet.
     */
    protected int selectedDaySpinnerPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore last state for selected item position
            selectedDaySpinnerPosition = savedInstanceState.getInt("CURRENT_DATE_SELECTION");
        }

        dateSpinnerViewModel = ViewModelHolderFragment.getViewModel(getChildFragmentManager(), ScheduleDateSpinnerViewModel.class);
        Event event = Event.getSelectedEvent();
        dateSpinnerViewModel.setEventAndContentAndObservedUri(event, getSpinnerContentUri(event), getSpinnerObservedContentChangeUri(event));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        daySpinner = (Spinner) view.findViewById(R.id.cc_event_guide_schedule_spinner);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stored so onSaveInstanceState can keep the current day.
                selectedDaySpinnerPosition = position;
                final String selectedItem = position != -1
                        ? dateSpinnerAdapter.getFormattedItem(position) : "";

                // The list scrolls back to the top only when the day actually differs (ignoring
                // case) from the view model's selected date and an adapter exists; the list is
                // reloaded in every case.
                if (!selectedItem.equalsIgnoreCase(listViewModel.getSelectedDate())) {
                    if (adapter != null) {
                        getRecyclerView().scrollToPosition(0);
                    }
                }
                loadList(selectedItem, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Starts with no cursor; onDateRangeChanged supplies one after each date range load.
        dateSpinnerAdapter = new DateSpinnerAdapter(getActivity(), null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CURRENT_DATE_SELECTION", selectedDaySpinnerPosition);
    }

    @Override
    protected void loadData(boolean reload) {
        // Does not load the list itself; setting the spinner selection after the date range
        // arrives leads to the list load.
        if (dateSpinnerViewModel != null) {
            dateSpinnerViewModel.loadDateRangeData(reload);
        }
    }

    protected boolean loadList(String date, boolean reloadFromServer) {
        // Always uses the current filter and no search text.
        return super.loadList(date, scheduleFilter, null, reloadFromServer);
    }

    @Override
    protected void setupViewModelCallbacks() {
        super.setupViewModelCallbacks();
        if (dateSpinnerViewModel != null) {
            dateSpinnerViewModel.setCallback(getOnDateRangeFinishLoadingCallback());
        }
    }

    @Override
    protected void clearViewModelCallbacks() {
        super.clearViewModelCallbacks();
        if (dateSpinnerViewModel != null) {
            dateSpinnerViewModel.clearCallback();
        }
    }

    @Override
    protected void enableReloadWhenContentChanged(boolean enableValue) {
        super.enableReloadWhenContentChanged(enableValue);
        if (dateSpinnerViewModel != null) {
            dateSpinnerViewModel.setEnableReloadWhenContentChanged(enableValue);
        }
    }

    private ViewModel.ViewModelCallbacks<Cursor> getOnDateRangeFinishLoadingCallback() {
        return new ViewModel.ViewModelCallbacks<Cursor>() {
            @Override
            public void onLoadFinished(Cursor oldData, Cursor newData) {
                onDateRangeChanged(newData);
            }
        };
    }

    protected void onDateRangeChanged(Cursor newData) {
        // Skip when there is no activity or spinner view to update
        if (getActivity() == null || daySpinner == null) {
            // A callback can arrive after the view or activity is gone, so there is nothing to
            // update then.
            return;
        }

        Event event = Event.getSelectedEvent();
        if (event == null) {
            return; // This shouldn't normally happen, but we shouldn't crash either.
        }

        dateSpinnerAdapter.changeCursor(newData);
        daySpinner.clearFocus();
        // The adapter is set again after the cursor changes, and then the selection is recomputed.
        daySpinner.setAdapter(dateSpinnerAdapter);
        setupSelectedSpinnerPosition(event);
    }

    protected void setupSelectedSpinnerPosition(@NonNull Event event) {
        Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone(event.getTimeZone()));

        final int position;
        // Example with 5 days: a saved position of 3 is reused; a saved 7 or -1 falls back to the
        // day closest to today; if none is closest, day 0 is chosen.
        if (selectedDaySpinnerPosition != -1 && selectedDaySpinnerPosition < dateSpinnerAdapter.getCount()) {
            position = selectedDaySpinnerPosition;
        } else {
            position = dateSpinnerAdapter.getClosestPositionToDate(event, currentCalendar);
        }
        final int selectedPosition = (position != -1) ? position : 0;
        daySpinner.setSelection(selectedPosition);
    }

    @Override
    protected int getListHeaderDisplayMode() {
        final String userSelectedDate = listViewModel.getSelectedDate();
        // The before-event and after-event entries are compared against their string resources and
        // get header mode 0; any real date gets 1.
        final boolean isBeforeOrAfterDate =
                (userSelectedDate.equals(getString(R.string.schedule_schedule_before_event))) ||
                        (userSelectedDate.equals(getString(R.string.schedule_schedule_after_event)));

        return isBeforeOrAfterDate ? 0 : 1;
    }

    @Override
    protected int getContentId() {
        // This layout holds the day spinner looked up in onViewCreated.
        return R.layout.view_schedule_with_dropdown;
    }

    /**
     * URI the date spinner view model loads the event's days from.
     */
    protected abstract Uri getSpinnerContentUri(@NonNull Event selectedEvent);

    /**
     * URI watched for changes that should reload the date range.
     */
    protected abstract Uri getSpinnerObservedContentChangeUri(@NonNull Event selectedEvent);
}

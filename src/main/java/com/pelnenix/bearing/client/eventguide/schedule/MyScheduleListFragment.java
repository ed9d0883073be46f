/*
 * Shows the user's own schedule on top of the multi-day schedule list, with an options menu that
 * holds an export action. While the fragment is started, a local broadcast receiver opens
 * appointment creation when the broadcast's source matches this tab. A successful
 * appointment-creation result stores the created item in addedScheduleItem. That item is first
 * read by setupSelectedSpinnerPosition to pick a day, then by handleAutoScrolledPosition to scroll
 * to its row, which clears it. The menu is saved in onPrepareOptionsMenu, and showExportButton
 * does nothing until then; it runs again from the postOnLoadFinished hook.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.ExportCalendarDialogFragment;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.BaseScheduleListViewModel;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.MyScheduleListViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.view.EmptyScheduleRecyclerView;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Calendar;
import java.util.TimeZone;

@Instrumented
public class MyScheduleListFragment extends MultiDaysScheduleListFragment {

    /**
     * Null until onPrepareOptionsMenu runs, so export-status checks before the menu exists are
     * skipped.
     */
    Menu menu;
    private BroadcastReceiver receiver;
    /**
     * Set only by a successful request-1234 result with data, and cleared once the list has
     * scrolled to it.
     */
    private ScheduleItem addedScheduleItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the options-menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.myschedule_fragment_tabs, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is stored so that later calls to showExportButton after a data load can reach
        // it.
        this.menu = menu;
        showExportButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_export) {
            exportSchedule();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop, so broadcasts arriving while
        // stopped are not handled here.
        registerBroadcastReceiver();
    }

    @Override
	public void onStop() {
		super.onStop();
        unregisterBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        if(getActivity() == null)
            return;
        // unregisterBroadcastReceiver nulls the field, so each start builds a new receiver
        // instance.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String source = intent.getStringExtra("source");
                    // Only a source equal, ignoring case, to the string MyScheduleTab passes to
                    // its superclass triggers creation; a missing source never matches.
                    if ("nx://mySchedule".equalsIgnoreCase(source)) {
                        AppointmentRequirements.handleOpenCreateAppointment(MyScheduleListFragment.this);
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.pelnenix.appointment.create"));
    }

    private void unregisterBroadcastReceiver() {
        // The field is cleared before the activity check, so the next onStart always creates a
        // fresh receiver.
        BroadcastReceiver broadcastReceiver = receiver;
        receiver = null;
        if(getActivity() == null)
            return;

        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled results are ignored; with no data, only a
        // pending-creation toast is shown and no positioning happens.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            if(data != null)
                addedScheduleItem = data.getParcelableExtra("addedScheduleItem");
            else
                AppointmentRequirements.handleActivityResultToast(getContext(), R.string.appointment_create_pending);
        }
    }

    @Override
    protected int getListEmptyViewMode() {
        int emptyViewMode;
        Event currentEvent = ActiveEventHelper.getActiveEvent(this);
        // The empty view mode depends on whether session scheduling is enabled
        if (currentEvent != null && currentEvent.isSessionSchedulingEnabled()) {
            emptyViewMode = EmptyScheduleRecyclerView.EMPTY_VIEW_MODE_MY_SCHEDULE;
        } else {
            emptyViewMode = EmptyScheduleRecyclerView.EMPTY_VIEW_MODE_MY_SCHEDULE_REGISTERED;
        }

        return emptyViewMode;
    }

    @Override
    protected Uri getSpinnerObservedContentChangeUri(@NonNull Event currentEvent) {
        // The spinner watches the event's my-schedule list for changes, but reads its dates from
        // the separate my-schedule dates URI.
        return EventContentProvider.buildListUri(currentEvent, "my-schedule").build();
    }

    @Override
    protected Uri getSpinnerContentUri(@NonNull Event currentEvent) {
        return EventContentProvider.buildMyScheduleDatesUri(currentEvent);
    }

    @Override
    protected Class<? extends BaseScheduleListViewModel> getListViewModelClass() {
        return MyScheduleListViewModel.class;
    }

    @Override
    protected Uri getObservedUri() {
        // The URI uses the globally selected event, not the active event that other methods here
        // look up.
        return EventContentProvider.buildListUri(Event.getSelectedEvent(), "my-schedule").build();
    }

    @Override
    protected String getAnalyticsTitle() {
        return getString(R.string.analytics_my_schedule_page_view_title);
    }

    private void showExportButton() {

        if (menu == null) {
            return;
        }

        // The export option's status is computed by an AsyncTask that holds this fragment, started
        // through the New Relic instrumentation wrapper with no parameters.
        AsyncTask getExportMenuOptionStatus = new MyScheduleListFragmentClosure2(this);
        AsyncTaskInstrumentation.execute(getExportMenuOptionStatus, new Void[0]);
    }

    private void exportSchedule() {
        ExportCalendarDialogFragment newFragment = new ExportCalendarDialogFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The dialog is added by tag without a back-stack entry.
        transaction.add(newFragment, "export_calendar_dialog").commit();
    }

    @Override
    protected void setupSelectedSpinnerPosition(@NonNull Event currentEvent) {
        if (addedScheduleItem != null) {
            // The calendar uses the event's time zone, so the item's start maps to the event's
            // local day rather than the device's.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(currentEvent.getTimeZone()));
            calendar.setTime(addedScheduleItem.getStartDatetime());
            int spinnerPosition = dateSpinnerAdapter.getClosestPositionToDate(currentEvent, calendar);
            // A result of -1 means no matching day, so the first spinner entry is used.
            if (spinnerPosition == -1) {
                spinnerPosition = 0;
            }
            daySpinner.setSelection(spinnerPosition);
        } else {
            super.setupSelectedSpinnerPosition(currentEvent);
        }
    }

    @Override
    protected void handleAutoScrolledPosition(boolean isSpinnerSetup) {
        Event currentEvent = ActiveEventHelper.getActiveEvent(this);
        // If either is missing, nothing scrolls and addedScheduleItem stays set for a later call.
        if (currentEvent == null || getRecyclerView() == null) {
            return;
        }

        if (addedScheduleItem != null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(currentEvent.getTimeZone()));
            calendar.setTime(addedScheduleItem.getStartDatetime());
            // The row is matched by both oid and start time; if none is found (-1), the list
            // scrolls to the top.
            int selectedPosition = adapter.getPositionByOidAndStartDate(addedScheduleItem.getOid(), calendar);
            if (selectedPosition == -1) {
                selectedPosition = 0;
            }
            getRecyclerView().scrollToPosition(selectedPosition);
            // After this, setupSelectedSpinnerPosition also falls back to the default selection.
            addedScheduleItem = null; //Make sure this does not happen twice
        } else {
            super.handleAutoScrolledPosition(isSpinnerSetup);
        }
    }

    @Override
    protected void postOnLoadFinished() {
        // The export option's state is refreshed each time list data finishes loading.
        showExportButton();
    }

}

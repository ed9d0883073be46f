package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.databinding.ObservableArrayList;

import com.pelnenix.arch.lifecycle.ObservedViewModel;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActionResult;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilter;
import com.pelnenix.bearing.client.eventguide.schedule.SessionRequirements;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * ViewModel of a schedule list: loads the rows of the schedule (sessions and schedule items) for a date,
 * a {@link ScheduleFilter} and a search text from the {@code EventContentProvider}, and adds sessions to or
 * removes them from the user's schedule.
 *
 * Subclasses change the rows by overriding {@link #getScheduleCriteriaHelper(String, ScheduleFilter, String)}.
 */
@Instrumented
public class BaseScheduleListViewModel extends ObservedViewModel<ObservableArrayList<ScheduleListItemViewModel>> {
    private static final String TAG = BaseScheduleListViewModel.class.getSimpleName();

    private static final String LIST_NAME = "activity-tracks";

    private String selectedDate = "";
    private String searchText;
    private ScheduleFilter scheduleFilter;
    private String userIdent = "";
    private boolean loading = false;
    private int loadGeneration = 0;

    private OnUserActionsCallback onUserActionsCallback;

    public void setInitialScheduleFilter(@Nullable ScheduleFilter scheduleFilter) {
        if (this.scheduleFilter == null) {
            this.scheduleFilter = scheduleFilter;
        }
    }

    @Nullable
    public ScheduleFilter getScheduleFilter() {
        return scheduleFilter;
    }

    /**
     * @return the date the list was last loaded for: a {@code yyyy-MM-dd} day, the "before/after the event"
     * text of the date spinner, or an empty string for all dates
     */
    @NonNull
    public String getSelectedDate() {
        return selectedDate;
    }

    public void setOnUserActionsCallback(OnUserActionsCallback onUserActionsCallback) {
        this.onUserActionsCallback = onUserActionsCallback;
    }

    public void clearUserAction() {
        onUserActionsCallback = null;
    }

    /**
     * Loads the rows of the list and delivers them to the callback. The rows are queried again when the
     * criteria changed, the observed content changed or a reload is asked for; otherwise the rows in memory
     * are delivered.
     *
     * @param date             day to show (see {@link #getSelectedDate()}), null for all days
     * @param filter           filter of the list, may be null
     * @param search           search text, may be null
     * @param reloadFromServer true to query the rows again
     * @return true if the rows are queried again
     */
    public boolean loadScheduleListData(@Nullable String date,
                                        @Nullable ScheduleFilter filter,
                                        @Nullable String search,
                                        boolean reloadFromServer) {
        final String newDate = date == null ? "" : date;
        final boolean criteriaChanged = !TextUtils.equals(newDate, selectedDate)
                || !TextUtils.equals(search, searchText)
                || filter != scheduleFilter
                || !TextUtils.equals(User.getInstance().getIdent(), userIdent);

        selectedDate = newDate;
        searchText = search;
        scheduleFilter = filter;

        if (data == null || contentChanged || reloadFromServer || criteriaChanged) {
            contentChanged = false;
            userIdent = User.getInstance().getIdent();
            final ScheduleCriteriaHelper criteriaHelper = getScheduleCriteriaHelper(search, filter, LIST_NAME);
            loading = true;
            final int generation = ++loadGeneration;
            AsyncTaskInstrumentation.executeOnExecutor(new AsyncTask<Void, Void, ObservableArrayList<ScheduleListItemViewModel>>() {
                @Override
                protected ObservableArrayList<ScheduleListItemViewModel> doInBackground(Void... voids) {
                    return queryScheduleListItems(criteriaHelper);
                }

                @Override
                protected void onPostExecute(ObservableArrayList<ScheduleListItemViewModel> items) {
                    if (generation != loadGeneration) {
                        return; // a later load with other criteria delivers its rows
                    }
                    loading = false;
                    deliverResult(items);
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return true;
        }

        if (!loading) {
            deliverResult(data);
        }
        return false;
    }

    /**
     * Builds the query of the list.
     *
     * @param filterText     search text, may be null
     * @param scheduleFilter filter of the list, may be null
     * @param listName       list of the {@code EventContentProvider} to query
     * @return the criteria of the query
     */
    protected ScheduleCriteriaHelper getScheduleCriteriaHelper(String filterText,
                                                               ScheduleFilter scheduleFilter,
                                                               String listName) {
        return new ScheduleCriteriaHelper.Builder()
                .selectedEvent(Event.getSelectedEvent())
                .listName(listName)
                .dateValue(getSelectedDate())
                .searchTerm(filterText)
                .scheduleFilter(scheduleFilter)
                .build();
    }

    /**
     * Adds the session of the row to the user's schedule or removes it. Sessions with a limited capacity are
     * reserved with the scheduling server when the session capacity feature is on, through
     * {@link SessionRequirements}; the row shows the pending reservation until the schedule changes.
     *
     * @param eventOid          oid of the event
     * @param position          position of the row in the list
     * @param sessionOid        oid of the session
     * @param selectedFromEmpty true to add the session, false to remove it
     */
    public void toggleAddToScheduleForLimitedCapacitySession(final String eventOid,
                                                             final int position,
                                                             final String sessionOid,
                                                             final boolean selectedFromEmpty) {
        if (TextUtils.isEmpty(sessionOid)) {
            return;
        }

        final ScheduleListItemViewModel item = getItem(position, sessionOid);
        final boolean reserveWithServer = ApplicationSettings.isFeatureEnabled("session_capacity")
                && item != null
                && "limited".equals(item.capacityType);

        if (item != null) {
            item.isProcessingUserAction = true;
            item.isReservationPending = reserveWithServer;
            deliverResult(data);
        }

        AsyncTaskInstrumentation.executeOnExecutor(new AsyncTask<Void, Void, Session>() {
            @Override
            protected Session doInBackground(Void... voids) {
                return SyncObject.findFirstByOid(Session.class, sessionOid);
            }

            @Override
            protected void onPostExecute(Session session) {
                if (session == null) {
                    CCLogger.warn(TAG, "toggleAddToScheduleForLimitedCapacitySession", "no session " + sessionOid);
                    onScheduleActionFinished(item, selectedFromEmpty, false);
                    return;
                }

                if (reserveWithServer) {
                    // as the session's detail does: login, connectivity and confirmation before the reservation
                    SessionRequirements.handleSessionSchedulingRequest(eventOid, session, selectedFromEmpty,
                            TrackedParameterContext.ACTION_CONTEXT_SCHEDULE_LIST_VIEW);
                } else {
                    Session.toggleScheduleSingleAsync(session, selectedFromEmpty, new ScheduleActionResult.ScheduleActionCallback() {
                        @Override
                        public void onScheduleActionFinished(int ignored, boolean success) {
                            BaseScheduleListViewModel.this.onScheduleActionFinished(item, selectedFromEmpty, success);
                        }
                    });
                }
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @UiThread
    private void onScheduleActionFinished(@Nullable ScheduleListItemViewModel item, boolean added, boolean success) {
        if (item != null) {
            item.isProcessingUserAction = false;
            item.isReservationPending = false;
        }

        if (success) {
            if (onUserActionsCallback != null) {
                onUserActionsCallback.onSuccess(added);
            }
            loadScheduleListData(selectedDate, scheduleFilter, searchText, true);
        } else {
            deliverResult(data);
        }
    }

    @Nullable
    private ScheduleListItemViewModel getItem(int position, @NonNull String sessionOid) {
        if (data == null) {
            return null;
        }
        if (position >= 0 && position < data.size()
                && sessionOid.equals(data.get(position).activityOid)) {
            return data.get(position);
        }
        for (ScheduleListItemViewModel item : data) {
            if (sessionOid.equals(item.activityOid)) {
                return item;
            }
        }
        return null;
    }

    @NonNull
    private static ObservableArrayList<ScheduleListItemViewModel> queryScheduleListItems(
            @NonNull ScheduleCriteriaHelper criteriaHelper) {
        ObservableArrayList<ScheduleListItemViewModel> items = new ObservableArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ApplicationDelegate.getContext().getContentResolver().query(
                    criteriaHelper.getListUri(),
                    null,
                    criteriaHelper.getSelection(),
                    criteriaHelper.getSelectionArgs(),
                    criteriaHelper.getSortOrder());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    items.add(ScheduleListItemViewModel.buildScheduleListItemViewModel(cursor));
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            CCLogger.error(TAG, "queryScheduleListItems", "can't load the schedule list", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // reload at once when asked to, or while a screen shows the list; otherwise on the next load
        if ((enableReloadWhenContentChanged || callback != null) && data != null && !loading) {
            loadScheduleListData(selectedDate, scheduleFilter, searchText, true);
        }
    }

    @Override
    protected IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnenix.schedule.scheduleItemsChanged");
        return intentFilter;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        onContentChanged();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        clearUserAction();
    }

    /**
     * Callback of the user's actions on the list.
     */
    public interface OnUserActionsCallback {
        /**
         * @param added true if a session was added to the schedule, false if one was removed
         */
        void onSuccess(boolean added);
    }
}

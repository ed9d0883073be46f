/*
 * Loads the date choices for a schedule date spinner as a Cursor and publishes it through
 * ObservedViewModel. setEventAndContentAndObservedUri must run first. loadDateRangeData then
 * queries spinnerUri off the main thread with the event's day bounds and reshapes the result with
 * setupCursorWithEventRange. deliverResult closes the cursor being replaced. A
 * "scheduleItemsChanged" broadcast or an observed content change leads to onContentChanged, which
 * reloads at once only if the logged-in user differs from the one used for the last load.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import androidx.annotation.UiThread;

import com.pelnenix.arch.lifecycle.ObservedViewModel;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;

@Instrumented
public class ScheduleDateSpinnerViewModel extends ObservedViewModel<Cursor> {

    /**
     * Ident of the user at the last load; starts empty so a later comparison with any real ident
     * differs.
     */
    private String userIdent = "";

    Event event;
    Uri spinnerUri;

    public void setEventAndContentAndObservedUri(Event event, Uri spinnerUri, Uri observedUri) {
        this.event = event;
        this.spinnerUri = spinnerUri;
        this.setObservedUri(observedUri);
    }

    public void loadDateRangeData(boolean forceReload) {
        // Queries again when there is no data yet, a content change was flagged or the caller
        // forces it, and only if an event has been set. Otherwise the cursor already held is
        // delivered again.
        if (shouldReload(forceReload) && event != null) {
            // The flag is cleared before the query starts, so a change arriving while the query
            // runs flags the data again.
            contentChanged = false;
            userIdent = User.getInstance().getIdent();
            // the provider's bounds of the event's days (its first day, the end of its last day): the rows outside
            // them are "before/after the event"
            final String[] bounds = event.getStartDate() == null || event.getEndDate() == null ? null : new String[] {
                    event.getDateFormatter().format(event.getStartDate()),
                    event.getDateFormatter().format(event.getEndDate()) + " 23:59:59.999"};
            // The query and reshaping run on a background thread; onPostExecute delivers the
            // cursor on the main thread.
            new AsyncTask<Void, Void, Cursor>() {
                @Override
                protected Cursor doInBackground(Void... voids) {
                    return setupCursorWithEventRange(
                            ApplicationDelegate.getContext().getContentResolver()
                                    .query(spinnerUri, null, null, bounds, null),
                            event);
                }

                @Override
                protected void onPostExecute(Cursor cursor) {
                    deliverResult(cursor);
                }
            }.execute();
        } else {
            deliverResult(data);
        }
    }

    @Override
    @UiThread
    protected void deliverResult(Cursor resultAdapter) {
        // The old cursor is closed only when a different object replaces it, so delivering the
        // same cursor again leaves it open.
        if (resultAdapter != data && data != null && !data.isClosed()) {
            data.close();
        }
        super.deliverResult(resultAdapter);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // A content change reloads at once only when the signed-in user changed since the last
        // load.
        if (!User.getInstance().getIdent().equals(userIdent)) {
            loadDateRangeData(true);
        }
    }

    @Override
    protected IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnenix.schedule.scheduleItemsChanged");
        return intentFilter;
    }

    @Override
    public void onCleared() {
        super.onCleared();

        // The held cursor is closed when the view model is cleared.
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        onContentChanged();
    }

    private boolean shouldReload(boolean forceReload) {
        return (data == null || contentChanged || forceReload);
    }

    /**
     * Events of up to 7 days (counted inclusively, so a one-day event gives 1) get one row per
     * day, kept between optional provider rows for before and after the event. Day rows read "year
     * month day weekday" with zero-padded month and day and weekday 0 for Sunday to 6 for
     * Saturday. Longer events return the provider cursor unchanged unless it is null or empty, in
     * which case a single row for the start day is returned.
     */
    public Cursor setupCursorWithEventRange(Cursor cursor, Event event) {
        int daysSpanned = Days.daysBetween(
                new LocalDate(event.getStartDate()),
                new LocalDate(event.getEndDate())).getDays() + 1;

        if (cursor != null && daysSpanned <= 7) {
            String before =
                    ApplicationDelegate.getContext().getString(R.string.schedule_schedule_before_event);
            String after =
                    ApplicationDelegate.getContext().getString(R.string.schedule_schedule_after_event);

            // The before and after rows are kept only if the provider returned them as the first
            // and last rows, matched on their display text.
            boolean beforeRowExists = cursor.getCount() > 0 && cursor.moveToFirst()
                    && before.equals(cursor.getString(cursor.getColumnIndex("display_text")));
            boolean afterRowExists = cursor.getCount() > 0 && cursor.moveToLast()
                    && after.equals(cursor.getString(cursor.getColumnIndex("display_text")));
            // The provider cursor is closed once its first and last rows are checked, because
            // every row returned is rebuilt in the MatrixCursor.
            cursor.close();

            MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                    BaseColumns._ID, "display_text"});

            // _ID values run from 0 in row order, across the before row, the day rows and the
            // after row.
            int counter = 0;
            if (beforeRowExists) {
                matrixCursor.addRow(new Object[]{counter, before});
                counter++;
            }

            Calendar c = event.getStartCalendar();
            for (int i = 0; i < daysSpanned; i++, counter++) {
                matrixCursor.addRow(new Object[] {
                        counter,
                        String.format(Locale.getDefault(), "%d %02d %02d %d",
                                c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH) + 1,
                                c.get(Calendar.DAY_OF_MONTH),
                                c.get(Calendar.DAY_OF_WEEK) - 1)
                });
                c.add(Calendar.DATE, 1);
            }

            if (afterRowExists) {
                matrixCursor.addRow(new Object[]{counter, after});
            }

            return matrixCursor;
        } else if (cursor == null || cursor.getCount() <= 0) {
            // A null cursor reaches this branch even for events of 7 days or fewer, because the
            // first branch needs a non-null cursor.
            if (cursor != null) {
                cursor.close();
            }
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                    BaseColumns._ID, "display_text"});

            // The fallback holds one row for the event's first day with _ID 1.
            Calendar c = event.getStartCalendar();
            matrixCursor.addRow(new Object[]{
                    1,
                    String.format(
                            Locale.getDefault(),
                            "%d %02d %02d %d",
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH) + 1,
                            c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.DAY_OF_WEEK) - 1)
            });

            return matrixCursor;
        }
        return cursor;
    }

}

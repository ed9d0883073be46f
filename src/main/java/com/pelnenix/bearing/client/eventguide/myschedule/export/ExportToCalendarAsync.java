package com.pelnenix.bearing.client.eventguide.myschedule.export;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;

/**
 * Exports the user's schedule to the event's local device calendar (created, or updated, in the given color)
 * in the background, then tells the user how many schedule items were exported, or that the export failed.
 */
public class ExportToCalendarAsync extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final Integer backgroundColor;
    private final CalendarExporter calendarExporter;

    public ExportToCalendarAsync(Context context, Integer backgroundColor) {
        this.context = context.getApplicationContext();
        this.backgroundColor = backgroundColor;
        calendarExporter = new CalendarExporter(this.context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // the local calendar is owned by its own account, the one CalendarExporter names after the selected event
        String ownerAccount = "com.pelnenix." + Event.getSelectedEventOid();
        return calendarExporter.createCalendar(ownerAccount, backgroundColor) && calendarExporter.exportEvents();
    }

    @Override
    protected void onPostExecute(Boolean exported) {
        if (exported) {
            int count = calendarExporter.getCalendarEventCount();
            Toast.makeText(context, context.getResources().getQuantityString(
                    R.plurals.schedule_my_schedule_export_success, count, count), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.schedule_my_schedule_export_failed, Toast.LENGTH_LONG).show();
        }
    }
}

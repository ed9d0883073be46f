package com.pelnenix.bearing.client.eventguide.schedule;

import android.os.AsyncTask;
import android.view.MenuItem;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.myschedule.export.CalendarExporter;

/**
 * Finds out in the background whether the user has schedule items to export to the calendar, then shows the
 * export menu item of the fragment's menu only if there are.
 */
class MyScheduleListFragmentClosure2 extends AsyncTask<Void, Void, Boolean> {

    final MyScheduleListFragment fragment;

    MyScheduleListFragmentClosure2(MyScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // the same items ExportCalendarDialogFragment would export
        CalendarExporter exporter = new CalendarExporter(fragment.getContext());
        return !exporter.getFilteredScheduleItem().isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean hasScheduleItems) {
        if (fragment.menu == null) {
            return;
        }
        MenuItem exportItem = fragment.menu.findItem(R.id.action_export);
        if (exportItem != null) {
            exportItem.setVisible(Boolean.TRUE.equals(hasScheduleItems));
        }
    }

}

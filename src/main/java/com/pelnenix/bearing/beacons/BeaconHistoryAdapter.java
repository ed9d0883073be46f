/*
 * Shows each beacon history row as one line of text in a stock single-line list item, naming the
 * region and any entered, exited and notified times the row holds.
 */
package com.pelnenix.bearing.beacons;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;

class BeaconHistoryAdapter extends CursorAdapter {
    final BeaconHistoryActivity activity;

    BeaconHistoryAdapter(BeaconHistoryActivity activity, Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View retView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return retView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        StringBuilder sb = new StringBuilder();
        // Columns are looked up by name on every bind, so the cursor must carry the region,
        // entered, exited and notified columns of the history table.
        sb.append("Region " + cursor.getString(cursor.getColumnIndex("region")));
        // Each time is a long passed to DateFormat as epoch milliseconds in the default locale; a
        // null column is left out, so a row with only an entry time reads "Region A entered
        // <date>".
        if (!cursor.isNull(cursor.getColumnIndex("entered"))) {
            sb.append(" entered " + DateFormat.getDateTimeInstance().format(cursor.getLong(cursor.getColumnIndex("entered"))));
        }
        if (!cursor.isNull(cursor.getColumnIndex("exited"))) {
            sb.append(" exited " + DateFormat.getDateTimeInstance().format(cursor.getLong(cursor.getColumnIndex("exited"))));
        }
        if (!cursor.isNull(cursor.getColumnIndex("notified"))) {
            sb.append(" notified " + DateFormat.getDateTimeInstance().format(cursor.getLong(cursor.getColumnIndex("notified"))));
        }

        TextView textView = (TextView)view.findViewById(android.R.id.text1);
        textView.setText(sb.toString());
    }
}

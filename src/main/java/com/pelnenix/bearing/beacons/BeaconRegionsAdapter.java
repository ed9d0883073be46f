/*
 * Renders each beacon region row as a multi-line text block in a stock list item: the name, then
 * indented lines for region id, beacon id, schedule, proximity, notify setting and URL.
 */
package com.pelnenix.bearing.beacons;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

class BeaconRegionsAdapter extends CursorAdapter {
    final BeaconRegionsActivity activity;

    BeaconRegionsAdapter(BeaconRegionsActivity activity, Context context, Cursor c, int flags) {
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
        // Columns are looked up by name on each bind, so the cursor must provide oid, start_at,
        // end_at, name, proximity, notify_when, beacon_id_uuid, beacon_id_major, beacon_id_minor
        // and url.
        String oid = cursor.getString(cursor.getColumnIndex("oid"));
        String startAt = cursor.getString(cursor.getColumnIndex("start_at"));
        String endAt = cursor.getString(cursor.getColumnIndex("end_at"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String proximity = cursor.getString(cursor.getColumnIndex("proximity"));
        String notifyWhen = cursor.getString(cursor.getColumnIndex("notify_when"));
        String uuid = cursor.getString(cursor.getColumnIndex("beacon_id_uuid"));
        Integer major = cursor.getInt(cursor.getColumnIndex("beacon_id_major"));
        Integer minor = cursor.getInt(cursor.getColumnIndex("beacon_id_minor"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        TextView textView = (TextView)view.findViewById(android.R.id.text1);
        // String concatenation prints a null string column as "null"; the beacon id joins uuid,
        // major and minor with colons, so uuid U with major 1 and minor 2 gives "U:1:2".
        textView.setText(name+"\n"+
                "    Region: "+oid+"\n"+
                "    Beacon ID: "+uuid+":"+major+":"+minor+"\n"+
                "    Start: "+startAt+"\n"+
                "    End: "+endAt+"\n"+
                "    Proximity: "+proximity+"\n"+
                "    Notify: "+notifyWhen+"\n"+
                "    URL: "+url);
    }
}

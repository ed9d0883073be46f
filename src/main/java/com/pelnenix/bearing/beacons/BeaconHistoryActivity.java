/*
 * Lists the beacon history rows through one cursor loader, whose query runs off the main thread,
 * and swaps each finished cursor into the list adapter. The database helper opened in onCreate is
 * shared with the loader and closed on destroy. The change receiver registered at creation is
 * unregistered on destroy.
 */
package com.pelnenix.bearing.beacons;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Debug screen (nx://beacons, nx://beaconHistory): the beacon regions entered, exited and notified, from the history
 * table of beacons.db, the latest entered first. It reloads when {@link BeaconMonitoringService} records a change.
 */
public class BeaconHistoryActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private BeaconsDatabase database;
    private BeaconHistoryAdapter adapter;
    private BeaconHistoryReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new BeaconsDatabase(this);
        // The adapter starts with no cursor; rows appear once the first load finishes.
        adapter = new BeaconHistoryAdapter(this, this, null, 0);
        setListAdapter(adapter);

        receiver = new BeaconHistoryReceiver(this);
        BeaconHistoryTable.registerOnChangedReceiver(this, receiver);
        // Loader id 0 is the only loader; initLoader reuses an existing loader with that id
        // instead of making a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
        database.close();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new HistoryLoader(this, database);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader resets, so the list no
        // longer reads it.
        adapter.swapCursor(null);
    }

    private static class HistoryLoader extends CursorLoader {
        private final BeaconsDatabase database;

        HistoryLoader(Context context, BeaconsDatabase database) {
            super(context);
            this.database = database;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = database.getReadableDatabase().query("history", null, null, null, null, null, "entered DESC");
            // Counting the rows makes the query run here, on the loader's background thread,
            // instead of lazily when the list first reads the cursor.
            cursor.getCount();
            return cursor;
        }
    }
}

/*
 * Shows the trigger table through one cursor loader, with the list built in code inside a swipe
 * layout instead of a layout file. The refresh listener is set at creation, and each finished load
 * ends the swipe layout's spinner.
 */
package com.pelnenix.bearing.beacons;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnenix.bearing.client.util.db.StorageManager;

/**
 * Debug screen (nx://beaconTriggers): the selected event's beacon triggers (beacon_triggers of the event database),
 * the regions {@link BeaconMonitoringService} watches; pulling down reloads them.
 */
public class BeaconRegionsActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    private BeaconRegionsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No cursor yet; the list fills when the first load finishes.
        adapter = new BeaconRegionsAdapter(this, this, null, 0);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);

        swipeRefreshLayout = new SwipeRefreshLayout(this);
        swipeRefreshLayout.addView(listView);
        swipeRefreshLayout.setOnRefreshListener(new BeaconRegionsRefreshListener(this));
        setContentView(swipeRefreshLayout);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new RegionsLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // Ends the pull-down spinner whether this load came from a pull or from the first start.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the old cursor when the loader resets.
        adapter.swapCursor(null);
    }

    private static class RegionsLoader extends CursorLoader {

        RegionsLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = StorageManager.getInstance().getDatabaseQueryHelper()
                    .cursorForRawQuery("SELECT pk AS _id, * FROM beacon_triggers ORDER BY name");
            // The helper may return null; that null is passed on to the adapter as is.
            if (cursor != null) {
                // Counting makes the query run on the loader's background thread rather than when
                // the list first reads it.
                cursor.getCount();
            }
            return cursor;
        }
    }
}

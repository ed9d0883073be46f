/*
 * A swipe-to-refresh gesture reloads the regions list by restarting loader 0 with the activity as
 * the loader callbacks.
 */
package com.pelnenix.bearing.beacons;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class BeaconRegionsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BeaconRegionsActivity activity;

    BeaconRegionsRefreshListener(BeaconRegionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.getLoaderManager().restartLoader(0, null, activity);
    }
}

package com.pelnenix.bearing.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the history list whenever a history-changed broadcast arrives, by restarting loader 0
 * with the activity as its callbacks; a finishing activity is skipped so no reload starts during
 * teardown.
 */
class BeaconHistoryReceiver extends BroadcastReceiver {
    final BeaconHistoryActivity activity;

    BeaconHistoryReceiver(BeaconHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.isFinishing()) {
            // restart on receiving a BeaconHistoryChanged broadcast
            activity.getLoaderManager().restartLoader(0, null, activity);
        }
    }
}

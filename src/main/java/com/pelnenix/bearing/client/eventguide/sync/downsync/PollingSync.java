package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.content.Context;
import android.os.Messenger;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.cvent.pollingsdk.PollingSDK;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * Synchronization helper class that handles interfacing with the PollingSDK to request a sync of data.
 * Sync requests are made at most once per the configured interval.
 * This class can be scheduled periodically to to run at any time interval.
 *
 */

public class PollingSync implements ISyncTask {
	private final AtomicBoolean interrupt;

	//Long value to skip the initial delay
	protected static long lastSyncTime = 0L;

	public PollingSync(AtomicBoolean interrupt) {
		// No default flag is substituted here, so a null flag fails in interrupt.
		this.interrupt = interrupt;
		// Every new instance resets the shared timestamp, so its first sync requests immediately.
		resetLastSyncTime();
	}

	/**
	 * Sync logic to determine if the sync interval has passed and requests if necessary.
	 */
	@Override
	public void sync() throws InterruptedException {
		sync(null);
	}

	@Override
	public void sync(Messenger messenger) throws InterruptedException {

		// The timestamp advances only after a request is made. The done message is sent either
		// way.
		if (PollingSDK.initialized() && hasPassedFiveMinutes()) {
			PollingSDK.requestSync();
			this.lastSyncTime = System.currentTimeMillis();
		}

		SyncTaskHelper.sendDoneMessage(this, messenger);
	}

	/**
	 * interrupt the sync task if necessary.
	 */
	@Override
	public void interrupt() {
		this.interrupt.set(true);
	}

	/**
	 * Helper method that sets the lastSyncTime to 0, so that the next sync request
	 * is not held back by the polling_sdk_sync_interval_in_minutes threshold.
	 */
	public static void resetLastSyncTime() {
		lastSyncTime = 0L;
	}

	/**
	 * Helper method that compares last sync time with the threshold value.
	 * Uses the polling_sdk_sync_interval_in_minutes integer resource to calculate the threshold.
	 * @return true if there has been no sync or more time has passed than the threshold.
	 */
	protected boolean hasPassedFiveMinutes() {
		final Context context = ApplicationDelegate.getContext();
		final int interval = context.getResources().getInteger(R.integer.polling_sdk_sync_interval_in_minutes);

		// The interval comes from the resource, whatever the method name says. Example: interval 5
		// means 300000 ms, and exactly 300000 ms since the last sync does not pass.
		return (System.currentTimeMillis() - lastSyncTime) > TimeUnit.MINUTES.toMillis(interval);
	}
}

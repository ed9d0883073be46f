/*
 * Contract for interruptible sync tasks, runnable with or without a Messenger.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.os.Messenger;

public interface ISyncTask {
	void sync(Messenger messenger) throws InterruptedException;

	void sync() throws InterruptedException;

	void interrupt();
}

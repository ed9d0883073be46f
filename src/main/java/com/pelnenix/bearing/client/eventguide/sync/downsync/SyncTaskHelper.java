/*
 * Posts completion messages from sync tasks to an optional Messenger, tagging each with the task's
 * simple class name so the receiver can tell which task finished. A null Messenger makes both
 * methods do nothing, and a failed send is only logged.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.util.CCLogger;

/**
 * Helper class for sync tasks.
 */

public class SyncTaskHelper {
	private static final String TAG = SyncTaskHelper.class.getSimpleName();

	public static void sendDoneMessage(@NonNull final ISyncTask task, @Nullable final Messenger messenger) {
		sendDoneMessage(task, messenger, 0);
	}

	public static void sendDoneMessage(@NonNull final ISyncTask task, @Nullable final Messenger messenger, final int extra) {
		if (messenger != null) {
			final Message done = Message.obtain();
			// The what field is 0 for a normal done message and 1 for a big sync message carrying
			// a download URL.
			done.what = 0;
			done.obj = task.getClass().getSimpleName();
			done.arg1 = extra;

			try {
				messenger.send(done);
			} catch (RemoteException re) {
				CCLogger.error(TAG, "sendDoneMessage: ",
					"got remote exception sending message for task " + task);
			}
		}
	}

	public static void sendBigSyncMessage(@NonNull final String url, @NonNull final DatabaseSync task,
										  @Nullable final Messenger messenger) {
		if (messenger != null) {
			final Message done = Message.obtain();
			done.what = 1;
			done.obj = task.getClass().getSimpleName();

			final Bundle data = done.getData();
			data.putString("big_sync_url", url);
			// Sends the task's current down sync basis date as epoch milliseconds under
			// lastDownSyncUTC.
			data.putLong("lastDownSyncUTC", task.getCurrentDownSyncBasisDate().getTime());

			try {
				messenger.send(done);
			} catch (RemoteException re) {
				CCLogger.error(TAG, "sendDoneMessage: ",
					"got remote exception sending message for big sync task");
			}
		}
	}
}

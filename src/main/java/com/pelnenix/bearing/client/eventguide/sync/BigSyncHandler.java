/*
 * Receives replies from the event download service during a big sync on behalf of DownsyncManager.
 * A type 2 reply carrying an EventDownloadResponse has its inner message forwarded to the
 * manager's SyncHandler. An inner type of 0 or 5 then ends the big sync by scheduling
 * finishSync(true, false) and unbinding the service.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadResponse;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.concurrent.TimeUnit;

@Instrumented
class BigSyncHandler extends Handler {

    final DownsyncManager downsyncManager;

    BigSyncHandler(DownsyncManager manager) {
        this.downsyncManager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // Without a SyncHandler there is nowhere to report to, so the reply is dropped and
                // the service stays bound.
                if (downsyncManager.syncHandler == null) {
                    return;
                }

                if (msg.obj instanceof EventDownloadResponse) {

                    EventDownloadResponse response = (EventDownloadResponse) msg.obj;
                    Message respMsg = response.getMessage();
                    if (respMsg != null) {
                        downsyncManager.syncHandler.sendMessage(respMsg);
                    } else {
                        return;
                    }

                    // Any other inner type is only forwarded; the service stays bound, and later
                    // replies are still handled here.
                    if (!(respMsg.what == 0 || respMsg.what == 5)) {
                        return;
                    }

                    if (respMsg.what == 0) {
                        // For type 0, observers of the multi-level-lists URI are notified first on
                        // a pool thread. Then finishSync is posted 100 ms later on the
                        // SyncHandler's thread, and it is skipped if the handler was cleared in
                        // the meantime.
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                downsyncManager.notifyContentResolverForBigSync();
                                if (downsyncManager.syncHandler != null) {
                                    downsyncManager.syncHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            downsyncManager.finishSync(true, false);
                                        }
                                    }, TimeUnit.MILLISECONDS.toMillis(100));
                                }
                                return null;
                            }
                        };
                        AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        downsyncManager.syncHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downsyncManager.finishSync(true, false);
                            }
                        }, TimeUnit.MILLISECONDS.toMillis(100));
                    }

                    // Runs right after scheduling and before the delayed finishSync, for both type
                    // 0 and type 5.
                    downsyncManager.unbindBigSyncService();

                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}

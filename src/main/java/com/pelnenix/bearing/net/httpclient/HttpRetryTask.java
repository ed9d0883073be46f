/*
 * Replays HTTP requests stored for one event id on a background timer and reports each outcome on
 * the main thread. The static startRetryTask/stopRetryTask pair keeps at most one timer and task
 * alive process-wide, and starting again cancels the running pair first. On each run, and only
 * while online, the task walks the stored entries in order. For each one it waits synchronously
 * for the response, posts the result to the named callback through a main-looper Handler, and
 * deletes the entry. A retryable error stops the walk, leaving that entry and every later one for
 * the next run.
 */
package com.pelnenix.bearing.net.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Intended to either run occasionally, except when there is no Internet available, to retry
 * queued HTTP requests.
 */
public class HttpRetryTask extends TimerTask {
    private static final String TAG = HttpRetryTask.class.getSimpleName();
    private static Timer retryTimer;
    private static HttpRetryTask retryTask;
    private final String eventOid;
    /**
     * Bound to the main looper, so callbacks run on the UI thread rather than the timer thread;
     * returning true marks the message as handled.
     */
    private Handler callbackHandler = new Handler(Looper.getMainLooper(), (Message msg) -> {
        ((CallbackIntention)msg.obj).process();
        return true;
    });

    /**
     * Carries one callback, request and result from the timer thread to the Handler.
     */
    private static class CallbackIntention {
        private HttpDispatch.Callback callback;
        private HttpRequest request;
        private HttpResult result;

        CallbackIntention(HttpDispatch.Callback callback, HttpRequest request, HttpResult result) {
            this.callback = callback;
            this.request = request;
            this.result = result;
        }

        /**
         * Only ErrorHttpResult and JsonHttpResult are dispatched, and any other result type is
         * dropped. Both callbacks get true as the third argument. An exception thrown by the
         * callback is logged here instead of reaching the main looper.
         */
        void process() {
            try {
                if (result instanceof ErrorHttpResult) {
                    callback.onError(request, (ErrorHttpResult) result, true);
                } else if (result instanceof JsonHttpResult) {
                    callback.onComplete(request, (JsonHttpResult) result, true);
                }
            } catch (Exception e) {
                CCLogger.error(TAG, "processCallback", "Crash in network response handler", e);
            }
        }
    }

    public HttpRetryTask(@NonNull String eventOid) {
        this.eventOid = eventOid;
    }

    public static void startRetryTask(@NonNull String eventOid) {
        if (retryTimer != null) {
            stopRetryTask();
        }

        retryTimer = new Timer(true);
        retryTask = new HttpRetryTask(eventOid);
        // The daemon timer does not keep the process alive. The first run starts immediately and
        // later runs follow every 60 000 ms with fixed-delay scheduling on the timer's single
        // thread, so a slow run pushes back the next one.
        retryTimer.schedule(retryTask, 0, 60 * 1000);
    }

    public static void stopRetryTask() {
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }

        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    public void run() {
        if (!NetworkAvailabilityCheck.isOnline()) {
            return;
        }

        // This loop blocks: each waitForResponse can take up to about 8 s, all on the timer
        // thread.
        for (CachedHttpRetry retry : CachedHttpRetry.entries(ApplicationDelegate.getContext(), eventOid)) {
            HttpRequest request = CompassHttpClient.recreateRequest(retry);
            HttpResult result = request.waitForResponse();
            HttpDispatch.Callback callback =
                    HttpDispatch.getCallbackFromName(retry.callbackClassName());
            // Break rather than continue, so later entries are never sent ahead of the one still
            // pending; this entry and all after it are tried again on the next run.
            if (result instanceof ErrorHttpResult && callback != null &&
                    callback.shouldRetry(request, (ErrorHttpResult) result)) {
                // Intentionally do not delete from database so that it will be retried later
                break;
            }

            // If no callback resolves from the stored class name, the result is not reported, but
            // the entry is still deleted below.
            if (callback != null) {
                callbackHandler.sendMessage(Message.obtain(
                        callbackHandler,
                        0,
                        new CallbackIntention(callback, request, result)));
            }

            retry.delete(ApplicationDelegate.getContext());
        }
    }
}

package com.pelnenix.bearing.net.httpclient;

import android.os.AsyncTask;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * An {@link HttpDispatch} callback which automatically invokes background completion and error sequences.
 *
 */
@Instrumented
public abstract class AsyncDispatchCallback extends HttpDispatch.Callback {

    @Override
    public final void onComplete(final @NonNull HttpRequestDetails request, final @NonNull JsonHttpResult result, boolean fromCache) {
        // The handoff runs on the shared thread-pool executor rather than AsyncTask's default
        // serial executor, so background work for several responses can run in parallel.
        new BackgroundCompletionTask(this, request, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onError(final @NonNull HttpRequestDetails request, final @NonNull ErrorHttpResult result, boolean fromCache) {
        // Errors take the same route as successes: background hook first, then the main-thread
        // hook.
        new BackgroundErrorTask(this, request, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Called from a background thread to complete a request.
     *
     * @param request  The details of the original request.
     * @param response The details of the HTTP response.
     */
    @WorkerThread
    public abstract void onBackgroundComplete(@NonNull HttpRequestDetails request, @NonNull JsonHttpResult response);

    /**
     * Called from a background thread to handle an error result.
     *
     * @param request The details of the original request.
     * @param error   The error result.
     */
    @WorkerThread
    public abstract void onBackgroundError(@NonNull HttpRequestDetails request, @NonNull ErrorHttpResult error);

    /**
     * Called from the main thread after a request has completed a background task and completed successfully.
     *
     * @param request  The details of the original request.
     * @param response The details of the HTTP response.
     */
    @MainThread
    public void onPostExecuteComplete(@NonNull HttpRequestDetails request, @NonNull JsonHttpResult response) {
    }

    /**
     * Called from the main thread after a request has completed a background task with an error.
     *
     * @param request The details of the original request.
     * @param error   The error result.
     */
    @MainThread
    public void onPostExecuteError(@NonNull HttpRequestDetails request, @NonNull ErrorHttpResult error) {

    }


    /**
     * Runs onBackgroundComplete on a worker thread, then onPostExecuteComplete on the main thread
     * only after the background hook has returned.
     */
    private static class BackgroundCompletionTask extends BackgroundBaseTask {

        private BackgroundCompletionTask(final AsyncDispatchCallback callback, HttpRequestDetails request, JsonHttpResult result) {
            super(callback, request, result);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // The cast holds because the constructor only accepts a JsonHttpResult.
            callback.onBackgroundComplete(request, (JsonHttpResult) result);
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
            callback.onPostExecuteComplete(request, (JsonHttpResult) result);
        }
    }

    private static class BackgroundErrorTask extends BackgroundBaseTask {

        private BackgroundErrorTask(final AsyncDispatchCallback callback, HttpRequestDetails request, ErrorHttpResult result) {
            super(callback, request, result);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // The cast holds because the constructor only accepts an ErrorHttpResult.
            callback.onBackgroundError(request, (ErrorHttpResult) result);
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
            callback.onPostExecuteError(request, (ErrorHttpResult) result);
        }
    }

    /**
     * Holds the callback, request and result until the task finishes. The result is typed as the
     * common HttpResult so both subclasses can share this state.
     */
    @Instrumented
    private static abstract class BackgroundBaseTask extends AsyncTask<Void, Void, Void> implements TraceFieldInterface {

        protected final AsyncDispatchCallback callback;
        protected final HttpRequestDetails request;
        protected final HttpResult result;

        private BackgroundBaseTask(final AsyncDispatchCallback callback, final HttpRequestDetails request, final HttpResult result) {
            this.callback = callback;
            this.request = request;
            this.result = result;
        }

        /*
         * New Relic Need
         * */
        public Trace _nr_trace;

        @Override
        public void _nr_setTrace(Trace trace) {
            try {
                // Stores the trace handed in by the New Relic agent through TraceFieldInterface.
                this._nr_trace = trace;
            } catch (Exception e) {
                //Ignore
            }
        }
    }

}

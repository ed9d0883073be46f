/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android), which is not served.
 * Its wrappers make the plain call they wrap; nothing is reported anywhere.
 */
package com.newrelic.agent.android.instrumentation;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public final class AsyncTaskInstrumentation {

    private AsyncTaskInstrumentation() {
    }

    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.execute(params);
    }

    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeOnExecutor(AsyncTask<Params, Progress, Result> task, Executor executor, Params... params) {
        return task.executeOnExecutor(executor, params);
    }
}

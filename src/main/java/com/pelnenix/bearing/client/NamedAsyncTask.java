package com.pelnenix.bearing.client;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background work runs on a thread named after the task's class, so that it can be
 * told apart in traces and logs. Subclasses implement {@link #doNamedInBackground()}.
 */
public abstract class NamedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected abstract Result doNamedInBackground();

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        Thread thread = Thread.currentThread();
        String previousName = thread.getName();
        thread.setName(getClass().getName());
        try {
            return doNamedInBackground();
        } finally {
            thread.setName(previousName);
        }
    }
}

package com.pelnenix.bearing.client;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask started from an activity, which it keeps without holding it alive.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<Activity> activity;

    public CustomAsyncTask(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Nullable
    protected Activity getActivity() {
        return activity.get();
    }
}

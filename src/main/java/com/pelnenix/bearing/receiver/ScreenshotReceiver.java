/*
 * Sets screenshot mode from a broadcast: it saves the mode flag and an nx URL to preferences, and
 * when a URL is given it fetches the nx object on a background task.
 */
package com.pelnenix.bearing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.GlobalServiceFactory;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * BroadcastReceiver for handling commands to take screenshots
 */
@Instrumented
public class ScreenshotReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            boolean isScreenshotMode = intent.getBooleanExtra("screenshot_mode", false);
            String nxURLString = intent.getStringExtra("screenshot_nx_url");

            // Both values are written on every intent, so an intent without extras stores false
            // for the mode and passes null for the URL.
            PreferencesHelper.setIsScreenshotMode(isScreenshotMode);
            PreferencesHelper.setScreenshotNxUrl(nxURLString);

            if (nxURLString != null)
            {
                Uri uri = Uri.parse(nxURLString);
                // Null when the URL has no eventOid query parameter.
                String eventOid = uri.getQueryParameter("eventOid");

                migrateAndLaunchEventNxUrl(eventOid, nxURLString);
            }
        }
    }

    /**
     * Runs the event migration and launch of the nx url in the background.
     */
    private void migrateAndLaunchEventNxUrl(final String eventOid, final String nxUrl)
    {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... voids)
            {
                // Runs on a worker thread, because onReceive is called on the main thread.
                GlobalServiceFactory.fetchNxObject(nxUrl);
                return null;
            }
        };
        // Starts the task through the instrumentation wrapper with no parameters, not by calling
        // execute on the task directly.
        AsyncTaskInstrumentation.execute(task, new Void[0]);
    }

}

/*
 * Once the permissions given to the constructor are granted, starts an ExportToCalendarAsync task
 * with the stored context and background color.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.export;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;

public class WriteCalendarPermissionDelegate extends PermissionDelegate {
    private final Context context;
    private final Integer backgroundColor;

    public WriteCalendarPermissionDelegate(Context context, String[] permissions, Integer backgroundColor) {
        super(context, permissions);
        this.context = context;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void onPermissionGranted(){
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        new ExportToCalendarAsync(context, backgroundColor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

package com.pelnenix.bearing.client.eventguide.sync;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;

/**
 * This class handles background sync for attendees. It extends
 * JobIntentService, which uses JobScheduler with a fallback to
 * a regular service. It allows Android to decide the best time to
 * run.
 */
public class AttendeeSyncService extends JobIntentService {

    private static final String TAG = "AttendeeSyncService";

    /**
     * Every enqueue uses the same job id and an intent with no extras, so JobIntentService treats
     * them as one kind of work.
     */
    public static void enqueueWork(Context context) {
        enqueueWork(context, AttendeeSyncService.class, R.id.attendee_sync_service_job, new Intent(context, AttendeeSyncService.class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        syncAttendees();
    }

    protected void syncAttendees() {
        AttendeeSync attendeeSync = new AttendeeSync();
        try {
            // An interrupted sync simply ends this pass. Nothing is retried and the interrupt flag
            // is not restored.
            attendeeSync.sync();
        } catch (InterruptedException ignored) {}
    }
}

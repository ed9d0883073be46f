package com.pelnenix.bearing.client.global.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventMigrationTask;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility.MigrationStatus;
import com.pelnenix.util.CCLogger;

/**
 * Opens an event's nx:// URL from outside the app's screens (the screenshot receiver): migrates the event named by the
 * URL's {@code eventOid}, selects it and starts the event guide, which opens the URL next.
 */
public final class GlobalServiceFactory {

    private static final String TAG = GlobalServiceFactory.class.getSimpleName();

    private GlobalServiceFactory() {
    }

    @WorkerThread
    public static void fetchNxObject(String nxUrl) {
        String eventOid = Uri.parse(nxUrl).getQueryParameter("eventOid");
        MigrationStatus status = eventOid == null ? null : EventMigrationTask.newInstance(eventOid).migrateEvent();
        if (status != MigrationStatus.SUCCESS) {
            CCLogger.warn(TAG, "fetchNxObject", "event " + eventOid + " can't be opened: " + status);
            return;
        }
        Event.setSelectedEvent(eventOid);
        Context context = ApplicationDelegate.getContext();
        context.startActivity(new Intent(context, EventGuideController.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("eventOid", eventOid)
                .putExtra("nx_url_to_open_next", nxUrl));
    }
}

/*
 * Reads the event's oid, name and secret from the launching intent and shows the name. It then
 * does the database and migration work on a plain background thread and hands the result back to
 * the main thread in onEventMigrated. Only a successful migration goes on: the event is selected,
 * analytics and the failed-request replay start, the guide is launched through an implicit VIEW
 * intent limited to this package, and this screen finishes. Any other result, including an event
 * that is missing or not downloaded, keeps this screen open with a failure message.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cvent.oss.android.util.ThreadUtil;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventMigrationTask;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility.MigrationStatus;
import com.pelnenix.bearing.net.httpclient.HttpRetryTask;
import com.pelnenix.util.CCLogger;

/**
 * Opens a downloaded event: keeps the event secret it was given, migrates the event (and notes it as opened) in the
 * background, selects it, starts replaying its failed requests ({@link HttpRetryTask}) and starts the event guide
 * ({@code <cc_url_scheme>://eventGuide}, the EventGuideController) with it.
 */
public class EventOpeningActivity extends AppCompatActivity
{
    private static final String TAG = EventOpeningActivity.class.getSimpleName();

    static final String EXTRA_EVENT_OID = "eventOid";
    static final String EXTRA_EVENT_NAME = "eventName";
    static final String EXTRA_EVENT_SECRET = "eventSecret";

    /**
     * A null or empty secret is allowed; onCreate then leaves the secret already stored on the
     * event unchanged.
     */
    @NonNull
    public static Intent buildEventOpeningIntent(@Nullable Context context, @NonNull String eventOid, @Nullable String eventName,
                                                 @Nullable String eventSecret)
    {
        Intent intent = new Intent(context, EventOpeningActivity.class);
        intent.putExtra(EXTRA_EVENT_OID, eventOid);
        intent.putExtra(EXTRA_EVENT_NAME, eventName);
        intent.putExtra(EXTRA_EVENT_SECRET, eventSecret);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_opening);
        String eventOid = getIntent().getStringExtra(EXTRA_EVENT_OID);
        String secret = getIntent().getStringExtra(EXTRA_EVENT_SECRET);
        ((TextView)findViewById(R.id.event_opening_name)).setText(getIntent().getStringExtra(EXTRA_EVENT_NAME));

        // The lookup, save and migration run off the main thread. The thread is not tied to the
        // activity's lifecycle, which is why onEventMigrated checks isFinishing first.
        new Thread(() -> {
            Event event = SyncObject.findFirstByOid(Event.class, eventOid);
            // A non-empty secret replaces the stored one and is saved before the migration runs.
            if (event != null && !TextUtils.isEmpty(secret))
            {
                event.setEventSecret(secret);
                event.save();
            }
            // status stays null when the event is unknown or not downloaded, and onEventMigrated
            // handles null like a failed migration.
            MigrationStatus status = event != null && event.isDownloaded() ? EventMigrationTask.newInstance(eventOid).migrateEvent() : null;
            ThreadUtil.runOnMainThread(() -> onEventMigrated(eventOid, status));
        }, TAG).start();
    }

    private void onEventMigrated(String eventOid, @Nullable MigrationStatus status)
    {
        // The user may have left while the thread was running; in that case nothing is shown or
        // started.
        if (isFinishing())
        {
            return;
        }
        // Any status other than SUCCESS, including null, is logged and shown as failure text, and
        // the screen stays open.
        if (status != MigrationStatus.SUCCESS)
        {
            CCLogger.error(TAG, "onEventMigrated", "event " + eventOid + " can't be opened: " + status);
            ((TextView)findViewById(R.id.event_opening_status)).setText(R.string.event_opening_failed);
            return;
        }
        Event.setSelectedEvent(eventOid);
        // The event is read again after being selected, so analytics and the guide get the event
        // as setSelectedEvent leaves it, not the instance loaded on the background thread.
        Event event = Event.getSelectedEvent();
        AnalyticsEngine.logEventSessionStarted(event);
        HttpRetryTask.startRetryTask(eventOid);

        // The URL is built from the app's scheme resource. setPackage keeps this implicit intent
        // from resolving to another app that handles the same scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cc_url_scheme) + "://eventGuide"));
        intent.setPackage(getPackageName());
        intent.putExtra("eventOid", eventOid);
        intent.putExtra("com.pelnenix.activeEvent", event);
        startActivity(intent);
        // Finishing removes this screen, so pressing back in the guide does not return to it.
        finish();
    }
}

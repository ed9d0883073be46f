package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility.MigrationStatus;
import com.pelnenix.bearing.client.util.db.MigrationSpec;
import com.pelnenix.bearing.game.model.json.GameJSON;
import com.pelnenix.util.CCLogger;

/**
 * Migrates and processes the event databases.
 * <br/>
 * Usage:
 * <code>
 * MigrationStatus status = EventMigrationTask.newInstance("event-oid").migrateEvent();
 * </code>
 * <br/>
 * The <em>#migrateEvent()</em> call should run on a background thread
 * as it does not contain any thread logic.
 * <br/>
 * Contains common logic for processing and migrating downloaded
 * event databases ( which may not be of the current app database version ).
 * <br/>
 * <b>NOTE: Any subclass of this class should override #migrateEvent(String)</b>
 */
public class EventMigrationTask extends EventBasicOperation {

    private static final String TAG = "EventMigrationTask";

    /**
     * @param eventOid Id of the event to process.
     * @return A new instance of the event migration task.
     */
    public static EventMigrationTask newInstance(@NonNull String eventOid) {
        return new EventMigrationTask(eventOid);
    }

    public EventMigrationTask(@NonNull String oid) {
        super(oid);
    }

    /**
     * Runs on the calling thread, using the oid given at construction.
     */
    public MigrationStatus migrateEvent() {
        return migrateEvent(eventOid);
    }

    /**
     * Sub-classes should override this method to provide
     * flow specific initialization and cleanup logic.
     *
     * @param eventIdentifier Id of the event to process.
     * @return Result of the migration attempt.
     */
    protected MigrationStatus migrateEvent(@NonNull final String eventIdentifier) {
        // The local migration runs only after the downloaded database migrated with SUCCESS.
        // Otherwise the first status is returned.
        MigrationStatus migrationStatus = migrateDownloadedDatabase(eventIdentifier);
        if (migrationStatus == MigrationStatus.SUCCESS) {
            migrationStatus = migrateLocalDatabase(eventIdentifier);
        }

        // This does not depend on the migration status. If an Event row exists for the oid, it is
        // still recorded as opened and game settings are fetched, even after a failed migration.
        final Event migratedEvent = Event.findFirstByOid(Event.class, eventIdentifier);
        if (migratedEvent != null) {
            // Take note of the event as an 'opened event'
            OpenedEvent openedEvent = new OpenedEvent(migratedEvent);
            openedEvent.save();

            // Download Game Settings only after the event database has been migrated.
            downloadGameSettings();
        }

        return migrationStatus;
    }

    protected MigrationStatus migrateDownloadedDatabase(String eventIdentifier) {
        return EventDatabaseMigrationUtility.migrate(ApplicationDelegate.getContext(), eventIdentifier);
    }

    /**
     * A second pass over the same event, using the native migration spec.
     */
    protected MigrationStatus migrateLocalDatabase(String eventIdentifier) {
        return EventDatabaseMigrationUtility.migrate(ApplicationDelegate.getContext(), eventIdentifier, new MigrationSpec.NativeSpec());
    }


    /**
     * Download & save the game settings.
     * Game settings is a JSON file containing initial config settings for the Game feature,
     * retrieved from the game settings URL of the opened event.
     */
    private void downloadGameSettings() {
        if (!ApplicationSettings.isFeatureEnabled("game")) {
            return; // Don't download Game Settings if Game feature is not enabled
        }

        // The URL is read through a new OpenedEvent instance, not the one just saved.
        String gameSettingsUrl = new OpenedEvent().getGameSettingsUrl();
        if (!TextUtils.isEmpty(gameSettingsUrl)) {
            try {
                GameJSON gameJSON = new GameJSON(gameSettingsUrl);
                gameJSON.save(ApplicationDelegate.getContext().getContentResolver());
            } catch (IllegalArgumentException e) {
                CCLogger.warn(TAG, "downloadGameSettings", "Unable to download game settings - " + e.getMessage());
            }
        }
    }
}

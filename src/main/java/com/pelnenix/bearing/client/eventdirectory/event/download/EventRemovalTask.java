/*
 * Wipes a downloaded event from the device and resets its state so it reads as not downloaded. It
 * first closes the event database and deletes the event folder. If a separate database folder is
 * configured, that folder is deleted too. It then clears the stored Event record's download flag
 * and secrets. Finally it clears the per-event data held elsewhere: survey respondent, game
 * player, notification subscription, theme, database password and the local app-index entry.
 * Observers of the events URI are notified once the record has been updated.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventdirectory.event.cache.EventCache;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.KeyStoreHelper;
import com.google.firebase.appindexing.FirebaseAppIndex;

import java.io.File;

public class EventRemovalTask extends EventBasicOperation {
    private static final String TAG = EventRemovalTask.class.getSimpleName();

    public EventRemovalTask(@NonNull String eventOid) {
        super(eventOid);
    }

    public void removeEvent() {
        String eventFolder = EventRelatedPathHelper.getEventFolder(eventOid);
        File eventDir = new File(eventFolder);
        // The database is closed before its folder is deleted, so the files are not removed while
        // still held open.
        StorageManager.getInstance().closeEventDatabase(eventOid);
        FileManager.getInstance().deleteDirectory(eventDir);

        // the database may live in a separate destination folder
        if (EventRelatedPathHelper.getDatabaseDestinationFolder(eventOid) != null) {
            File cloudDatabaseDir = new File(EventRelatedPathHelper.getDatabaseDestinationFolder(eventOid));
            FileManager.getInstance().deleteDirectory(cloudDatabaseDir);
        }

        cleanupTempDirectory();
        // The record is looked up after the files are gone. When no record exists for this oid,
        // the model update below is skipped and the remaining cleanup still runs.
        Event event = SyncObject.findFirstByOid(Event.class, eventOid);

        EventCache.getInstance().removeEventFromCache(eventOid);

        if (event != null) {
            event.setIsDownloaded(false);
            event.setEventSecret(null);
            // Public events keep their database URL; only private ones have it cleared along with
            // the secret.
            if (event.getIsPrivate()) {
                event.setDatabaseUrl(null);
            }
            // A failed save is only logged, and removal carries on with the remaining cleanup
            // steps.
            try {
                event.save();
            }
            catch(Exception ex) {
                String message = String.format("Error removing private event database url. event = %s. Error message = %s", event, ex.getLocalizedMessage());
                CCLogger.error(TAG, "showRemoveConfirmationDialog", message, ex);
            }
        }

        // clear the survey respondent stored for this event
        SurveyRespondentAccessToken.clearRespondentForEvent(eventOid);

        // clear the player info used by the game feature
        if (ApplicationSettings.isFeatureEnabled("game")) {
            Player.clearCurrentPlayer(ApplicationDelegate.getContext().getContentResolver());
        }

        // unsubscribe from this event's notifications
        NotificationSyncHelper.unsubscribeFromNotifications(eventOid);

        // clear the theme data stored for this event
        ApplicationDelegate.clearEventThemeContext(eventOid, ApplicationDelegate.getContext());

        // Notifying observers that the events data has changed
        ContentResolver cr = ApplicationDelegate.getContext().getContentResolver();
        // This fires after the record is saved, so anything reloading from the events URI sees
        // isDownloaded as false.
        cr.notifyChange(AppContentProvider.getEventsUri(), null);

        // Deleting the local database password
        String dbEncryptInfoKey = String.format("db-encrypted-password-%s", eventOid);
        // The key name embeds the oid, so for oid "abc" the key is "db-encrypted-password-abc".
        // Both the keystore entry and the preference copy are cleared.
        KeyStoreHelper keyStoreHelper = new KeyStoreHelper();
        keyStoreHelper.deleteKey(dbEncryptInfoKey);
        PreferencesHelper.setDbEncryptedPassword(eventOid, "");

        // Removing local app indexing for this event.
        String defaultUriScheme = ApplicationDelegate.getContext().getString(R.string.cc_intent_filter_default_scheme);
        String defaultUriAuthorityLabel = ApplicationDelegate.getContext().getString(R.string.cc_intent_filter_default_host);

        Uri.Builder appIndexingUriBuilder = new Uri.Builder();
        appIndexingUriBuilder.scheme(defaultUriScheme)
                .authority(defaultUriAuthorityLabel)
                .path(eventOid);

        String url = appIndexingUriBuilder.build().toString();

        // Removal is asynchronous, and a failure is only logged; it does not affect the rest of
        // removeEvent.
        FirebaseAppIndex.getInstance().remove(url).addOnFailureListener(exception -> CCLogger.error(TAG, "Failed to remove app indexing from local device, exception: " + exception));
    }
}

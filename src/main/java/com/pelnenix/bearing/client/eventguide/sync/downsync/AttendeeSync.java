/*
 * Down-syncs attendees page by page. The first URL carries the stored since time, and each JSON
 * object page may name the next URL. Each page's attendees are saved in their own transaction,
 * counting only those newer than the stored copy. The loop stops early on a failed request, a
 * failed save or an interrupt. The since setting advances only after the last page, preferring the
 * server's Date header over the local request time. Observers of the event's attendees are
 * notified whenever at least one attendee was saved, even when the sync stopped early.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.sync.AbstractSyncHelper;
import com.pelnenix.bearing.client.eventguide.sync.ContentValuesRecycler;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Down-syncs the selected event's attendee directory:
 * {@code GET <attendeedirectory>/api/events/<event oid>/attendees?since=<last sync>} returns the attendees changed
 * since the last successful sync, as an array or as {@code {"attendees": [...], "next": <url of the next page>}}.
 * An attendee is stored when it is newer (higher {@code generation}) than the stored one.
 */
public class AttendeeSync extends AbstractSyncHelper implements ISyncTask {
    private static final String TAG = AttendeeSync.class.getSimpleName();

    /** Event setting holding the server time of the last successful attendee sync. */
    static final String LAST_SYNC_SETTING = "attendeesLastSuccessfulSyncDateUTC";

    /**
     * This flag is supplied by the caller or created here. interrupt() sets it, and both the page
     * loop and the per-attendee loop read it.
     */
    private final AtomicBoolean interrupt;
    /**
     * One ContentValues is obtained per attendee and handed back after it is saved.
     */
    private final ContentValuesRecycler recycler = new ContentValuesRecycler();

    public AttendeeSync() {
        this(new AtomicBoolean());
    }

    public AttendeeSync(AtomicBoolean interrupt) {
        // Given null, the task uses its own flag, so only interrupt() can stop it.
        this.interrupt = interrupt == null ? new AtomicBoolean() : interrupt;
    }

    @Override
    public void sync() throws InterruptedException {
        sync(null);
    }

    @Override
    public void sync(@Nullable Messenger messenger) throws InterruptedException {
        try {
            String eventOid = Event.getSelectedEventOid();
            // With no selected event nothing is fetched, but the finally block still sends the
            // done message.
            if (!TextUtils.isEmpty(eventOid)) {
                syncAttendees(eventOid);
            }
        } finally {
            // Sending in finally means the done message goes out even when an InterruptedException
            // or another exception leaves the sync.
            SyncTaskHelper.sendDoneMessage(this, messenger);
        }
    }

    @Override
    public void interrupt() {
        interrupt.set(true);
    }

    private void checkInterrupt() throws InterruptedException {
        if (interrupt.get()) {
            throw new InterruptedException();
        }
    }

    private void syncAttendees(@NonNull String eventOid) throws InterruptedException {
        Date since = fetchSyncEventSetting(LAST_SYNC_SETTING);
        // The request time is taken before the first request, so using it as the fallback since
        // never skips changes made while the pages were being read.
        Date requestTime = new Date();
        // The event oid is encoded as a single path segment, so an oid such as "a/b" becomes
        // "a%2Fb".
        String url = new CompassUriBuilder("<attendeedirectory>/api/events/" + Uri.encode(eventOid) + "/attendees", since).toString();
        StorageManager.getInstance().getDatabaseQueryHelper().alterAttendeesTable();

        Date serverTime = null;
        int saved = 0;
        while (!TextUtils.isEmpty(url)) {
            checkInterrupt();
            CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(url);
            // On any failed request the since setting is left unchanged, so the next run fetches
            // again from the old since. Attendees already saved stay saved, and observers are
            // notified of them.
            if (result == null || result.getError() != null || result.getResult() == null) {
                CCLogger.warn(TAG, "syncAttendees", "Attendee sync failed for " + url + (result != null && result.getError() != null ? ": " + result.getError().getHubErrorMessage() : ""));
                notifyIfSaved(eventOid, saved);
                return;
            }
            if (serverTime == null && result.getHeaders() != null) {
                // Only the first parseable Date header is kept; if a page's header is missing or
                // unparseable, later pages can still supply it.
                serverTime = DateUtility.stringToDate(result.getHeaders().getFirst("Date"));
            }

            Object body = result.getResult().getObject();
            // An array body is a single page. An object supplies its "attendees" array, and any
            // other body saves nothing.
            JSONArray attendees = body instanceof JSONArray ? (JSONArray) body
                    : body instanceof JSONObject ? ((JSONObject) body).optJSONArray("attendees") : null;
            // The loop continues only when an object body has a non-null "next". An array body, a
            // null "next" or an empty string ends it.
            url = body instanceof JSONObject && !((JSONObject) body).isNull("next") ? ((JSONObject) body).optString("next") : null;
            if (attendees != null) {
                int count = saveAttendees(attendees);
                // Here -1 means the save failed. checkInterrupt then throws if the failure came
                // from an interrupt, and otherwise the sync ends quietly without moving the since
                // time.
                if (count < 0) {
                    notifyIfSaved(eventOid, saved);
                    checkInterrupt();
                    return;
                }
                saved += count;
            }
        }

        // The since setting is written only after every page succeeded. The server clock is
        // preferred, so a wrong device clock cannot shift the next window.
        persistSyncEventSetting(LAST_SYNC_SETTING, serverTime != null ? serverTime : requestTime);
        notifyIfSaved(eventOid, saved);
    }

    /**
     * Saves the attendees that are newer than the stored ones, in one transaction.
     *
     * @return the number of attendees saved, or -1 when the transaction failed or was interrupted
     */
    private int saveAttendees(@NonNull final JSONArray attendees) {
        // The count is kept in a one-element array so the anonymous transaction can increment it.
        final int[] saved = {0};
        final DatabaseQueryHelper dbQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
        // An interrupt makes runWithDb return false, and a false result from executeInTransaction
        // is reported as -1 for the whole page.
        boolean success = dbQueryHelper.executeInTransaction(DBContext.DBContextType.EVENT, new DBTransaction() {
            @Override
            public boolean runWithDb(@NonNull SQLiteDatabaseHolder db) {
                for (int i = 0; i < attendees.length(); i++) {
                    if (interrupt.get()) {
                        return false;
                    }
                    JSONObject json = attendees.optJSONObject(i);
                    if (json == null) {
                        // Array entries that are not JSON objects are skipped.
                        continue;
                    }
                    ContentValues values = recycler.obtain();
                    Attendee attendee = Attendee.parseAttendee(json, new Attendee(), values);
                    // An attendee is saved only when it has an oid and isMostRecent() holds
                    // against the stored copy.
                    if (attendee != null && !TextUtils.isEmpty(attendee.getOid()) && attendee.isMostRecent()) {
                        attendee.setUpdatedBy("S");
                        // A failed single save is not counted but does not stop the page.
                        if (attendee.save() >= 0) {
                            saved[0]++;
                        }
                    }
                    recycler.recycle(values);
                    // Yielding here gives other threads waiting on the database a turn during a
                    // long page.
                    db.yieldIfContendedSafely();
                }
                return true;
            }
        });
        return success ? saved[0] : -1;
    }

    private void notifyIfSaved(@NonNull String eventOid, int saved) {
        // Nothing is notified when nothing was saved, so observers do not reload for nothing.
        if (saved > 0) {
            ApplicationDelegate.getContext().getContentResolver()
                    .notifyChange(EventContentProvider.buildEntityUri(eventOid, "attendees").build(), null);
        }
    }
}

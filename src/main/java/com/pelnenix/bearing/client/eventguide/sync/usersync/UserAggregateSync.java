/*
 * Fetches the logged-in user's data for the selected event in a single GET, and only for an
 * authenticated user. One event-database transaction then walks AGGREGATES in order: it saves
 * server items newer than the local ones and applies deletions, then stores the attachments. The
 * tables touched are gathered on the way. Only when the transaction succeeds does the since
 * setting advance to the server's Date or the request time, and each changed table is notified.
 * The interrupt flag is checked after the response and before each collection. An interrupt that
 * fails the transaction is rethrown as InterruptedException.
 */
package com.pelnenix.bearing.client.eventguide.sync.usersync;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.sync.AbstractSyncHelper;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.eventguide.traveldata.model.Attachment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Rating;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.sync.DeletedItem;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Down-syncs the logged-in user's own data of the selected event (bookmarks, ratings, schedule items and their
 * invitees, notes and shares, deletions, attachments such as the travel data):
 * {@code GET <user fetch url>/aggregate?since=<last sync>} returns
 * {@code {"bookmarks": [{"bookmark": {...}}, ...], "ratings": [...], ..., "deleted_items": [...]}}. A server item
 * replaces the local one unless the local one was changed or deleted after it ({@link LastUpdatePredicate}).
 */
public class UserAggregateSync extends AbstractSyncHelper implements ISyncTask {
    private static final String TAG = UserAggregateSync.class.getSimpleName();

    /** Event setting holding the server time of the last successful user aggregate sync. */
    static final String LAST_SYNC_SETTING = "lastUserAggregateDownSyncUTC";

    /** The response's collections and their models; deletions come last. */
    private static final Map<String, Class<? extends SyncObject>> AGGREGATES = new LinkedHashMap<>();

    static {
        // The LinkedHashMap keeps insertion order. So a deletion in the same response also removes
        // an item saved earlier from another collection.
        AGGREGATES.put("bookmarks", Bookmark.class);
        AGGREGATES.put("ratings", Rating.class);
        AGGREGATES.put("schedule_items", ScheduleItem.class);
        AGGREGATES.put("schedule_item_invitees", ScheduleItemInvitee.class);
        AGGREGATES.put("compass_items", CompassItem.class);
        // Its elements are named "deleted_item" by singular().
        AGGREGATES.put("deleted_items", DeletedItem.class);
    }

    private final AtomicBoolean interrupt;

    public UserAggregateSync(AtomicBoolean interrupt) {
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
            // Without a selected event or an authenticated user nothing is fetched, but the done
            // message is still sent.
            if (!TextUtils.isEmpty(eventOid) && AuthenticationHelper.isAuthenticated()) {
                syncAggregates(eventOid);
            }
        } finally {
            // Sending in finally means the done message goes out even when InterruptedException
            // leaves the sync.
            SyncTaskHelper.sendDoneMessage(this, messenger);
        }
    }

    @Override
    public void interrupt() {
        interrupt.set(true);
    }

    private void syncAggregates(@NonNull String eventOid) throws InterruptedException {
        // The request time is taken before the request, so using it as the fallback since cannot
        // skip changes made during the fetch.
        Date requestTime = new Date();
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_OAUTH_USER_FETCH_URL)
                .appendEncodedPath("aggregate")
                .appendQueryParameter("since", DateUtility.formatDatetimeForRESTURL(fetchSyncEventSetting(LAST_SYNC_SETTING)))
                .toString();
        // With an empty URL no request is made, and the since setting stays unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(url);
        // A body that is not a JSON object, such as an array, counts as a failure, and nothing is
        // written.
        if (result == null || result.getError() != null || result.getResult() == null
                || !(result.getResult().getObject() instanceof JSONObject)) {
            CCLogger.warn(TAG, "syncAggregates", "User aggregate sync failed" + (result != null && result.getError() != null ? ": " + result.getError().getHubErrorMessage() : ""));
            return;
        }
        // An interrupt during the network wait throws here, before anything is written to the
        // database.
        if (interrupt.get()) {
            throw new InterruptedException();
        }

        final JSONObject aggregates = (JSONObject) result.getResult().getObject();
        // Table names are collected during the transaction but notified only after it commits.
        final Set<String> changedTables = new HashSet<>();
        // One transaction covers every collection and the attachments. A false result leaves the
        // since setting and all observers untouched.
        boolean saved = StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.EVENT, new DBTransaction() {
            @Override
            public boolean runWithDb(@NonNull SQLiteDatabaseHolder db) {
                for (Map.Entry<String, Class<? extends SyncObject>> aggregate : AGGREGATES.entrySet()) {
                    if (interrupt.get()) {
                        return false;
                    }
                    // Each element is unwrapped by its singular name, for example "ratings" gives
                    // "rating". A missing collection yields an empty list.
                    List<SyncObject> items = parse(aggregates.optJSONArray(aggregate.getKey()), aggregate.getValue(), singular(aggregate.getKey()));
                    if (aggregate.getValue() == DeletedItem.class) {
                        for (SyncObject item : items) {
                            ((DeletedItem) item).deleteLocalItem();
                            changedTables.add(((DeletedItem) item).getEntityTableName());
                        }
                    } else if (saveNewer(aggregate.getValue(), items)) {
                        // A collection's table counts as changed only when at least one of its
                        // items was saved.
                        changedTables.add(EntityMetadata.tableNameForClass(aggregate.getValue()));
                    }
                }
                // Attachments are not part of AGGREGATES and are written directly into the
                // "attachments" table.
                if (saveAttachments(db, aggregates.optJSONArray("attachments"))) {
                    changedTables.add("attachments");
                }
                return true;
            }
        });
        if (!saved) {
            // An interrupt is rethrown, while any other failure is logged and leaves the since
            // setting unchanged, so the next run fetches the same window again.
            if (interrupt.get()) {
                throw new InterruptedException();
            }
            CCLogger.warn(TAG, "syncAggregates", "Could not save the user aggregates.");
            return;
        }

        String serverTime = result.getHeaders() != null ? result.getHeaders().getFirst("Date") : null;
        Date basis = DateUtility.stringToDate(serverTime);
        // The server's Date header is preferred over the device clock when the since setting
        // advances.
        persistSyncEventSetting(LAST_SYNC_SETTING, basis != null ? basis : requestTime);
        // Observers are notified only after the since setting is stored.
        notifyChanges(eventOid, changedTables);
    }

    /**
     * @param items elements {@code {"<objectName>": {...}}} or the bare objects
     */
    @NonNull
    private static List<SyncObject> parse(@Nullable JSONArray items, @NonNull Class<? extends SyncObject> modelClass, @NonNull String objectName) {
        // A wrapped element such as {"bookmark": {...}} is passed whole to fromJSON. A bare object
        // is passed with its name to fromPropertyJSON. Results that are not SyncObjects or have no
        // oid are dropped.
        List<SyncObject> objects = new ArrayList<>();
        if (items == null) {
            return objects;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Object object = item.optJSONObject(objectName) != null
                    ? AggregateDeserializer.fromJSON(modelClass, item)
                    : AggregateDeserializer.fromPropertyJSON(modelClass, objectName, item);
            if (object instanceof SyncObject && !TextUtils.isEmpty(((SyncObject) object).getOid())) {
                objects.add((SyncObject) object);
            }
        }
        return objects;
    }

    /**
     * Saves the server items that are newer than the local changes.
     *
     * @return whether any item was saved
     */
    private static boolean saveNewer(@NonNull Class<? extends SyncObject> modelClass, @NonNull List<SyncObject> items) {
        if (items.isEmpty()) {
            return false;
        }
        // Every oid of the batch is given to the predicate up front, before any item is checked.
        List<String> oids = new ArrayList<>();
        for (SyncObject item : items) {
            oids.add(item.getOid());
        }
        LastUpdatePredicate isNewer = new LastUpdatePredicate(modelClass, oids);
        boolean saved = false;
        for (SyncObject item : items) {
            try {
                if (!isNewer.apply(item)) {
                    continue;
                }
            } catch (NullPointerException e) {
                // deleted locally and the server item lacks its dates: keep the local deletion
                continue;
            }
            item.setUpdatedBy("S");
            // With |=, a single successful save marks the collection as changed. A negative save
            // result is ignored and the loop continues.
            saved |= item.save() >= 0;
        }
        return saved;
    }

    /**
     * Keeps the user's attachments (e.g. the travel data, kind {@code "traveldata; v1"}), elements
     * {@code {"attachment": {...}}}, as the server sends them, with the time they were synced when they have none.
     *
     * @return whether any attachment was saved
     */
    private static boolean saveAttachments(@NonNull SQLiteDatabaseHolder db, @Nullable JSONArray items) {
        // One UTC timestamp is used for every attachment in the call; ZZ writes the offset as
        // "+00:00".
        String now = DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ssZZ");
        boolean saved = false;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // A {"attachment": {...}} element is unwrapped; any other object is used as it is.
            JSONObject json = item == null || item.optJSONObject("attachment") == null ? item : item.optJSONObject("attachment");
            if (json == null || TextUtils.isEmpty(json.optString("oid"))) {
                continue;
            }
            Attachment attachment = Attachment.buildAttachmentFromJSON(json);
            // isNull is true both for a missing "last_sync" and for a JSON null, and either one
            // gets the current sync time.
            if (json.isNull("last_sync")) {
                attachment.setLastSync(now);
            }
            // With CONFLICT_REPLACE, a row that conflicts on a unique constraint is replaced
            // instead of failing. -1 marks a failed insert.
            saved |= db.insertWithOnConflict("attachments", null, attachment.getContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        }
        return saved;
    }

    private static void notifyChanges(@NonNull String eventOid, @NonNull Set<String> tables) {
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
        for (String table : tables) {
            // A deleted item or model class without a table name is skipped.
            if (table == null) {
                continue;
            }
            // Entity URIs use hyphens, so "schedule_items" is notified as "schedule-items".
            resolver.notifyChange(EventContentProvider.buildEntityUri(eventOid, table.replace('_', '-')).build(), null);
            EventContentProvider.notifyForTableDeletion(table, eventOid, resolver);
        }
        // Invitee changes also notify the event's "invitations" URI.
        if (tables.contains("schedule_item_invitees")) {
            resolver.notifyChange(EventContentProvider.buildEntityUri(eventOid, "invitations").build(), null);
        }
    }

    /** "schedule_items" → "schedule_item" */
    @NonNull
    private static String singular(@NonNull String collection) {
        // Only one trailing "s" is removed: "deleted_items" gives "deleted_item", and a key
        // without a trailing "s" is returned unchanged.
        return collection.endsWith("s") ? collection.substring(0, collection.length() - 1) : collection;
    }
}

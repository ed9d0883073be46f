/*
 * Stores the details of an HTTP request (method, URL, JSON body, JSON context and callback class
 * name) as a row under an event-specific content provider URI so it can be read back and retried
 * later, and exposes each stored row through HttpRequestDetails. Each instance wraps one
 * ContentValues row: cacheRequest builds a row with a newly generated oid and inserts it, entries
 * turns every row of an event back into instances, and delete removes one row by its oid. The
 * accessors read straight from the row and decode JSON text on every call.
 */
package com.pelnenix.bearing.net.httpclient;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.OidGenerator;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that represents an HTTP request which should be cached for potential retries.
 */
@Instrumented
public final class CachedHttpRetry implements HttpRequestDetails {

    private static final String TAG = CachedHttpRetry.class.getSimpleName();

    /**
     * Picks the provider URI for save and delete; it is never put into the row itself.
     */
    private final String eventOid;

    /**
     * Backing row whose keys "httpMethod", "url", "body", "context", "oid" and "callbackClassName"
     * are read by the accessors.
     */
    private ContentValues contentValues;

    /**
     * Get a list of cached retries for a given event.
     *
     * @param context  A valid {@link Context}.
     * @param eventOid The event identifier.
     * @return A list of cached retries (which may be empty).
     */
    @NonNull
    @WorkerThread
    public static List<CachedHttpRetry> entries(@NonNull final Context context, @NonNull final String eventOid) {

        final ContentResolver contentResolver = context.getContentResolver();
        final Uri.Builder retriesUriBuilder = HttpRetryContentProvider.getUri(eventOid);
        final Uri retriesUri = retriesUriBuilder.build();
        // No projection or selection is passed, so which rows come back depends only on the
        // event's URI.
        final Cursor cursor = contentResolver.query(retriesUri, null, null, null, null);

        if (cursor != null) {
            try {
                // When moveToFirst is false there are no rows, and control falls through to the
                // empty list after the cursor is closed.
                if (cursor.moveToFirst()) {
                    final List<CachedHttpRetry> retries = new ArrayList<>(cursor.getCount());
                    do {
                        final ContentValues contentValues = new ContentValues();
                        // Copies the row's values out so the instance stays usable after the
                        // cursor is closed.
                        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                        retries.add(new CachedHttpRetry(eventOid, contentValues));
                    } while (cursor.moveToNext());
                    return retries;
                }
            } finally {
                // Runs on both the early return with rows and the fall-through, so the cursor is
                // always closed once it was obtained.
                cursor.close();
            }
        }
        // An immutable empty list is returned when the query gives a null cursor or no rows.
        return Collections.emptyList();
    }

    /**
     * Cache the details of a request.
     *
     * @param context   A valid {@link Context}.
     * @param eventOid  The event identifier.
     * @param request   The details of an {@link HttpRequest}.
     * @param callback  The callback class whose name will be persisted.
     */
    @WorkerThread
    public static void cacheRequest(@NonNull final Context context,
                                    final String eventOid,
                                    @NonNull final HttpRequest request,
                                    @Nullable final Class<? extends HttpDispatch.Callback> callback) {
        // A null callback gives a null name, which the constructor then leaves out of the row.
        final String callbackClassName = callback != null ? callback.getName() : null;
        new CachedHttpRetry(eventOid, request, callbackClassName).save(context);
    }

    private CachedHttpRetry(@NonNull final String eventOid, @NonNull ContentValues contentValues) {
        this.eventOid = eventOid;
        this.contentValues = contentValues;
    }

    private CachedHttpRetry(@NonNull final String eventOid) {
        this(eventOid, new ContentValues());
        // Every new row gets its own oid, which delete later uses to pick exactly that row.
        contentValues.put("oid", OidGenerator.generateOidString());
    }

    private CachedHttpRetry(@NonNull final String eventOid, @NonNull final HttpRequestDetails request, @Nullable final String callbackClassName) {
        this(eventOid);
        contentValues.put("httpMethod", request.httpMethod());
        contentValues.put("url", request.url());
        final JSONObject body = request.body();
        if (body != null) {
            // The body is stored as JSON text; when it is null the key is absent and body()
            // returns null.
            contentValues.put("body", body.toString());
        }
        final JSONObject context = request.context();
        if (context != null) {
            contentValues.put("context", context.toString());
        }
        // A null or empty name is not stored, so callbackClassName() returns null for it.
        if (!TextUtils.isEmpty(callbackClassName)) {
            contentValues.put("callbackClassName", callbackClassName);
        }
    }

    @Override
    public int httpMethod() {
        return contentValues.getAsInteger("httpMethod");
    }

    @NonNull
    @Override
    public String url() {
        return contentValues.getAsString("url");
    }

    @Nullable
    @Override
    public JSONObject body() {
        return get("body");
    }

    @Nullable
    @Override
    public JSONObject context() {
        return get("context");
    }

    @Nullable
    private JSONObject get(final String key) {
        // A new JSONObject is decoded on every call, so changing the returned object does not
        // change the stored row.
        try {
            final String json = contentValues.getAsString(key);
            if (json != null) {
                return new JSONObject(json);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and treated like a missing value.
            CCLogger.error(TAG, "getAsJSONObject", "Error decoding JSON for " + key, e);
        }
        return null;
    }

    @Nullable
    public String oid() {
        return contentValues.getAsString("oid");
    }

    @Nullable
    public String callbackClassName() {
        return contentValues.getAsString("callbackClassName");
    }

    private String eventOid() {
        return eventOid;
    }

    /**
     * Save this object to the persistent cache.
     *
     * @param context A valid {@link Context}.
     */
    @WorkerThread
    public void save(@NonNull final Context context) {
        // Inserts the row under the URI of this object's event.
        context.getContentResolver().insert(getUri(eventOid()), contentValues);
    }

    /**
     * Delete this object from the cache.
     */
    @WorkerThread
    public void delete(@NonNull final Context context) {
        // Deletes only those rows of this event whose oid equals this object's oid.
        context.getContentResolver().delete(getUri(eventOid()), "oid = ?", new String[]{oid()});
    }

    private static Uri getUri(final @NonNull String eventOid) {
        // Same URI that entries queries, so saved rows are found again by entries.
        return HttpRetryContentProvider.getUri(eventOid).build();
    }

}

package com.pelnenix.bearing.client.eventguide.bookmark;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * Sends the user's bookmark changes to the server ({@code <v3>/api/events/<event oid>/bookmarks[/<oid>]}). Changes
 * made while offline or logged out are queued for the next up-sync by {@link CompassHubHandler}.
 */
public class BookmarkHelper {
    private static final String TAG = BookmarkHelper.class.getSimpleName();

    private static final CompassHubHandler handler = new CompassHubHandler();

    /**
     * Bookmarks or un-bookmarks a record in the background, then syncs the change.
     */
    public void toggleBookmarkSingleAsync(@Nullable final String tableName, @Nullable final String oid, final boolean isBookmarked) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(oid)) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                if (isBookmarked) {
                    Bookmark.createBookmarkAndSync(tableName, oid);
                } else {
                    Bookmark.deleteBookmarkAndSync(tableName, oid);
                }
            } catch (Exception e) {
                CCLogger.error(TAG, "toggleBookmarkSingleAsync", String.format("Error toggling bookmark [table=%s, oid=%s]", tableName, oid), e);
            }
        });
    }

    /**
     * Syncs a bookmark that was just added or deleted locally.
     */
    @WorkerThread
    public static void toggleBookmark(@NonNull Bookmark bookmark, boolean added) {
        if (added) {
            sendPost(bookmark);
        } else {
            sendDelete(bookmark);
        }
        logMetric(added, TrackedParameterContext.ACTION_CONTEXT_DETAIL, bookmark.getEntityTableName(), bookmark.getEntityRecordOid());
    }

    @WorkerThread
    public static void sendPost(@NonNull Bookmark bookmark) {
        String url = bookmarksUrl(null);
        if (!url.isEmpty()) {
            handler.doCreate(url, bookmark);
        }
    }

    @WorkerThread
    public static void sendDelete(@NonNull Bookmark bookmark) {
        String url = bookmarksUrl(bookmark.getOid());
        if (!url.isEmpty()) {
            handler.doDelete(url, bookmark);
        }
    }

    /**
     * Logs the creation of a bookmark (removals are not tracked).
     */
    public static void logMetric(boolean added, TrackedParameterContext context, String tableName, String oid) {
        if (added) {
            AnalyticsEngine.logBookmarkMetrics(TrackedActionType.EVENT_BOOKMARK_CREATED, context, tableName, oid);
        }
    }

    /**
     * @param bookmarkOid appended when given
     * @return the selected event's bookmarks URL, or "" when no event is selected
     */
    @NonNull
    private static String bookmarksUrl(@Nullable String bookmarkOid) {
        String eventOid = Event.getSelectedEventOid();
        if (TextUtils.isEmpty(eventOid)) {
            return "";
        }
        CompassUriBuilder builder = new CompassUriBuilder("<v3>/api/events").appendPath(eventOid).appendEncodedPath("bookmarks");
        if (!TextUtils.isEmpty(bookmarkOid)) {
            builder.appendPath(bookmarkOid);
        }
        return builder.toString();
    }
}

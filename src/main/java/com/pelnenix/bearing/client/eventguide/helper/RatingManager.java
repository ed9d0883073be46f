/*
 * Reads and saves the user's rating for one entity, identified by table name and oid, through the
 * Rating lookup and creation helpers.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.model.Rating;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class RatingManager {

    String _tableName, _oid;

    public RatingManager(String tableName, String oid) {
        _tableName = tableName;
        _oid = oid;
    }

    public void saveRating(final int rating, final RatingManagerCallback callback) {

        // Zero is ignored, so no task starts and the callback is never called.
        if (rating == 0) {
            return;
        }

        // The save runs in a RatingManagerClosure on AsyncTask's shared thread pool, with the
        // rating as its only argument.
        AsyncTask task = new RatingManagerClosure(this, callback);
        if (!(task instanceof AsyncTask)) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rating);
        } else {
            AsyncTaskInstrumentation.executeOnExecutor((AsyncTask)task, AsyncTask.THREAD_POOL_EXECUTOR, rating);
        }
    }

    public boolean hasRating() {
        final Rating rating = fetchRatingForThis();
        return (rating != null);
    }

    /**
     * @return the rating, or -1 if no rating yet
     */
    public int getRating() {
        // Queries the store twice, once inside hasRating and again here to read the value.
        if (hasRating()) {
            final Rating rating = fetchRatingForThis();
            return rating.getRating();
        }

        return -1;
    }

    /**
     * Both helpers key on the same table name and oid given to the constructor.
     */
    protected Rating fetchRatingForThis() {
        return Rating.findRatingWithTableNameAndEntityOid(_tableName, _oid);
    }

    protected Rating newRatingForThis() {
        return Rating.createRatingWithTableNameAndEntityOid(_tableName, _oid);
    }

    public interface RatingManagerCallback {
        void onFinishSendingUserRating();
    }
}

/*
 * Pools ContentValues objects. recycle clears a map and queues it, and obtain hands queued maps
 * back in first-in first-out order, creating a new one only when the queue is empty.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Queue;

public class ContentValuesRecycler {
    final Queue<ContentValues> recycledValues = new ArrayDeque<>();

    public void recycle(@NonNull ContentValues values) {
        values.clear();
        recycledValues.add(values);
    }

    @NonNull
    public ContentValues obtain() {
        if (recycledValues.isEmpty()) {
            return new ContentValues();
        }
        return recycledValues.poll();
    }
}

package com.pelnenix.bearing.client.eventguide.mynotes.model;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple loader that runs in the background in order to load the user's
 * non-deleted note CompassItems
 */

public class MyNotesAsyncTaskLoader extends AsyncTaskLoader<List<MyNote>> {

    // The data currently backing the module view
    List<MyNote> data;

    // Standard constructor that passes the context up the chain
    public MyNotesAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public List<MyNote> loadInBackground() {

        // Notes that are not deleted, most recently updated first
        String sortOrder = String.format("%s DESC", "updated_at");
        // Picks NOTE items whose status is not deleted. The explicit IS NULL test is needed
        // because in SQL "status != ?" is not true for a NULL status, so those rows would
        // otherwise be dropped.
        List<CompassItem> items = CompassItem.findByCriteria(CompassItem.class, "share_type = ?  AND  ( status != ?  OR status IS NULL )",
                new String[] {CompassItem.ShareType.NOTE.name(), CompassItem.Status.deleted.name()}, sortOrder);

        // A new list is built on each load and kept for onStartLoading to redeliver.
        data = new ArrayList<>();

        for (CompassItem item : items) {
            // One name lookup runs per note, on this background thread.
            String name = SocialSharingHandler.getSharedItemName(item.getEntityTableName(), item.getEntityRecordOid());
            MyNote note = new MyNote(item, name);
            data.add(note);
        }

        return data;
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the cached notes at once. A new load runs only when nothing is loaded yet or
        // the content was marked changed.
        if (data != null) {
            deliverResult(data);
        }

        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }
}

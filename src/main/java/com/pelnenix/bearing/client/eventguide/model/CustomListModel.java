/*
 * Presents the rows of one named custom list from the current event database as a CursorModel,
 * querying custom_list_items for listName ordered by sort_index. The name comes from the bundle's
 * "listName" key or from setListName. loadWithMore builds the cursor and marks the model loaded,
 * and getItem reopens a closed cursor and turns the row at a position into JSON. closeCursor
 * releases the cursor and marks the model as needing reload. hasMore is true only in the
 * needsReload and loading states.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.JSONHelper;

import org.json.JSONArray;

/**
 * Contains necessary content to list a local custom-list item.
 */
public class CustomListModel extends CursorModel<JSONArray> implements Cloneable {
    private static final String TAG = CustomListModel.class.getSimpleName();

    // Bundle keys
    private static final String LIST_KEY = "listName";

    protected String listName;
    private Cursor cursor;


    public CustomListModel(final Bundle bundle) {
        initialize(bundle);
    }

    public void setListName(final String listName) {
        this.listName = listName;
    }

    @Override
    public boolean hasMore() {
        return Model.ModelState.needsReload == getState() || Model.ModelState.loading == getState();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof CustomListModel) {
            CustomListModel other = (CustomListModel) obj;
            // Equality depends only on listName, and a model with a null name is never equal to
            // anything, not even itself.
            return listName != null && listName.equals(other.getListName());
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        // Returns 0 when no cursor is open, without running a query, unlike getItem.
        if (cursor != null && !isClosed()) {
            return (int) cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // A closed or missing cursor is rebuilt on demand. It stays absent if listName is empty,
        // and null is returned.
        if(isClosed()) {
            buildData();
        }
        // An out-of-range position makes moveToPosition fail and yields null. For example, with 3
        // rows, position 3 returns null.
        if (hasCursor() && cursor.moveToPosition(position)) {
            ContentValues cv = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, cv);
            return JSONHelper.contentValueToJSONObject(cv);
        }

        return null;
    }

    @Override
    public void loadWithMore(boolean ignored) {
        buildData();
        setState(Model.ModelState.loaded);
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Initialize the model with a bundle.
     * @param bundle The bundle that contains the list data.
     */
    protected void initialize(final Bundle bundle) {
        // A null bundle leaves listName null, so later builds run no query.
        if(bundle == null) {
            return;
        }
        setListName(bundle.getString(LIST_KEY));
    }

    private void buildData() {
        final StorageManager sm = StorageManager.getInstance();
        final DatabaseQueryHelper dqh = sm.getDatabaseQueryHelper();
        // An empty or null name leaves the cursor field as it was.
        if (!TextUtils.isEmpty(listName)) {
            // Aliasing pk to _id provides the row-id column that Android cursor adapters expect.
            cursor = dqh.cursorForRawQuery("SELECT pk AS _id, * FROM custom_list_items "
                    + "WHERE list_name = ? ORDER BY sort_index", new String[]{listName});
        }
    }

    @Override
    public boolean hasCursor() {
        return cursor != null;
    }

    @Override
    public void closeCursor() {
        if(hasCursor()) {
            cursor.close();
            cursor = null;
        }
        // The model is marked as needing reload even when there was no cursor to close.
        setState(Model.ModelState.needsReload);
    }

    @Override
    public boolean isClosed() {
        return cursor == null || cursor.isClosed();
    }

    @Override
    public Cursor getMergeCursor() {
        return cursor;
    }

    @Override
    public Uri getContentUri() {
        // The URI covers the selected event's custom-lists path and does not include listName.
        return EventContentProvider.buildListUri(Event.getSelectedEvent(), "custom-lists").build();
    }

    public String getListName() {
        return listName;
    }

    @Override
    public Object cleanDuplicate() throws CloneNotSupportedException {
        CustomListModel duplicate = (CustomListModel) super.clone();
        duplicate.cursor = null;
        duplicate.setState(Model.ModelState.needsReload);
        return duplicate;
    }
}

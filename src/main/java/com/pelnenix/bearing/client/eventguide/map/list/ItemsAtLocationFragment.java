package com.pelnenix.bearing.client.eventguide.map.list;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.list.loader.ModelLoader;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * ItemsAtLocationFragment
 */
public class ItemsAtLocationFragment extends ListViewFragment implements LoaderManager.LoaderCallbacks<CursorModel<?>>
{
    /**
     * oids (objects IDs) for the locations in question.
     */
    private String locationOids[];

    /**
     * The directed location OID, if any. Mutually-exclusive with locationOids.
     */
    private String locationOid;

    /**
     * If Interactive map is in use, the OID of the map the location lives in.
     */
    private String mapOid;

    /**
     * Created in setupDataSource; the loader and click callbacks expect it to exist by then.
     */
    private ItemsAtLocationAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.items_at_location);
    }

    /**
     * Extract parameters to create query for DB
     * (OID of location(s) to get items for, and OID of map if selected from an
     * interactive map).
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupParameters();
    }

    /**
     * Common method to obtain the various parameters necessary for the fragment.
     */

    @SuppressWarnings("ConstantConditions")
    private void setupParameters() {
        // Without arguments every OID stays null, and generateModel then builds a model with no
        // location OIDs.
        if (getArguments() == null) {
            return;
        }

        // When present, this single OID takes precedence over location_oids in generateModel.
        locationOid = getArguments().getString("location_oid");

        // location_oids may arrive as a String[] or as one comma-separated String. getStringArray
        // gives null for the String form, which is then split, e.g. "a,b,c" becomes {"a","b","c"}.
        if (getArguments().containsKey("location_oids")) {
            locationOids = getArguments().getStringArray("location_oids");
            if (locationOids == null) {
                locationOids = getArguments().getString("location_oids").split(",");
            }
        }

        mapOid = getArguments().getString("map_oid");
    }

    /**
     * Called after fragment is created, so pull data from database.
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restart the loader if one already exists, otherwise create it.
        Loader loader = getLoaderManager().getLoader(R.id.cc_items_at_location_loader);
        // If a loader is left from an earlier view, restarting it reruns the query instead of
        // handing back the old result.
        if (loader != null) {
            getLoaderManager().restartLoader(R.id.cc_items_at_location_loader, null, this);
        } else {
            getLoaderManager().initLoader(R.id.cc_items_at_location_loader, null, this);
        }
    }

    /**
     * On item click, go to map/detail depending on what type object we clicked.
     *
     * @param l
     * @param v
     * @param position
     * @param id
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Object item = adapter.getItem(position);

        // Only cursor rows navigate. A null item is ignored by the instanceof check.
        if (item instanceof Cursor) {
            String url = urlForCursorPosition((Cursor) item);
            IntentBuilder builder = new IntentBuilder();

            Intent i = builder.buildBaseActivityIntentFromNxUrl(getActivity(), url);
            startActivity(i);
        }
    }

    @Override
    protected void setupDataSource(Bundle options) {
        // The assignment keeps the field and the list's adapter the same object.
        setListAdapter(adapter = new ItemsAtLocationAdapter());
    }


    /**
     * Hands the loaded model to the adapter.
     * @param cursorModel
     */
    @Override
        public void onLoadFinished(Loader<CursorModel<?>> loader, CursorModel<?> cursorModel) {
            // The ListView shows whatever model was set last; an earlier model is not merged with
            // it.
            adapter.setModel(cursorModel);
        }

        /**
     * Clears the adapter's model when the loader is reset.
     * @param cursorModel
     */

    @Override
    public void onLoaderReset(Loader<CursorModel<?>> cursorModel) {
        // Drops the model so the adapter stops reading a cursor the loader is releasing.
        adapter.setModel(null);
    }

    /**
     * Called when DB loader is initialized.
     *
     * @param loaderId
     * @param args
     * @return
     */

    @Override
    public Loader<CursorModel<?>> onCreateLoader(int loaderId, Bundle args) {
        return new ModelLoader(getActivity(), generateModel());
    }

    public ItemsAtLocationModel generateModel() {
        // A single OID goes through varargs as a one-element array, e.g. location_oid "7" gives
        // locationOids {"7"}.
        return locationOid != null ? new ItemsAtLocationModel(mapOid, locationOid) : new ItemsAtLocationModel(mapOid, locationOids);
    }

    /**
     * Getting URI for appropriate detail view based on item in conjunction.
     * @param cursor
     * @return
     */

    private String urlForCursorPosition(@NonNull Cursor cursor) {
        ContentValues map = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, map);

        return ItemsAtLocationAdapter.generateUrl(map);
    }

    @Override
    public void setupFastScroll() {
        // No-op: fast scroll is not used in this list.
    }
}

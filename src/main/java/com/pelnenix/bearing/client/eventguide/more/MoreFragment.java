/*
 * Shows the list of viewable launch items, loading them off the main thread and handing them to a
 * MoreListAdapter. onCreateView creates the adapter, onActivityCreated starts the loader, and
 * onResume restarts it so the items are re-read each time the fragment resumes. onCreateLoader
 * turns the loading state on and onLoadFinished turns it off before passing the result to the
 * adapter. onStart separately records a page-view event.
 */
package com.pelnenix.bearing.client.eventguide.more;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.List;

/**
 * A Fragment showing the list of viewable launch items for the 'More' tab
 */

public class MoreFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<List<LaunchItem>> {

    /**
     * Null until onCreateView runs, which is why onLoadFinished checks it before use.
     */
    private MoreListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        adapter = new MoreListAdapter();
        getRecyclerView().setAdapter(adapter);

        return view;
    }

    /**
     * Starts the loader only after the activity exists, so the loader's context is available by
     * the time onCreateLoader runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Start the loader for the list
        getLoaderManager().initLoader(R.id.cc_more_list_loader, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        TrackedParameterMap params = new TrackedParameterMap();
        params.put(TrackedParameterType.VIEW_TITLE, getString(R.string.bottom_nav_tab_title_more));
        // Logs a list-type page view titled with the More tab string, and passes along the
        // fragment arguments.
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, getArguments(), params);
    }

    @Override
    public void onResume() {
        super.onResume();

        // restartLoader drops the current loader and its cached list, so every resume triggers a
        // fresh background read.
        reloadList();
    }

    private void reloadList() {
        getLoaderManager().restartLoader(R.id.cc_more_list_loader, null, this);
    }

    @Override
    public void onLoaderReset(Loader<List<LaunchItem>> loader) {
    }

    @Override
    public Loader<List<LaunchItem>> onCreateLoader(int id, Bundle args) {
        // Turns the loading state on for each new loader; onLoadFinished turns it off.
        setLoading(true);

        return new AsyncTaskLoader<List<LaunchItem>>(getActivity()) {

            // Caches the last loaded list for this loader instance only; a restart builds a new
            // instance with an empty cache.
            List<LaunchItem> data;

            @Override
            public List<LaunchItem> loadInBackground() {

                data = LaunchItem.getAllViewableItems();

                return data;
            }

            @Override
            protected void onStartLoading() {
                // Sends the cached list at once if one exists, so a restarted view is not left
                // empty.
                if (data != null) {
                    deliverResult(data);
                }

                // Reloads when a content change was flagged or nothing has been loaded yet;
                // otherwise the cached list is enough.
                if (takeContentChanged() || data == null) {
                    forceLoad();
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<LaunchItem>> loader, List<LaunchItem> data) {
        setLoading(false);

        // Guards against results that arrive before onCreateView has built the adapter.
        if (adapter != null) {
            adapter.setLaunchItems(data);
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.base_recyclerview_layout;
    }

    @Override
    protected Uri getListUri() {
        return null;
    }
}

/*
 * Builds the launch grid from a background loader: each reload restarts the loader, whose
 * background run clears the data source and fetches its launch items, and the finished list
 * replaces every button in the grid. Reloads come from a content observer registered between
 * onStart and onStop on the active event's launch-items URI, from each resume and from each theme
 * update. The one data source is used both by the background load and by inflation on the main
 * thread.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.theme.ThemeUpdateableFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.LaunchButtonDataSource;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

/**
 * The event guide's home on phones (nx://home): the event's viewable launch items, in sequence order, as a grid of
 * launch buttons ({@link LaunchButtonDataSource}). A tap goes to the host activity's onClick (EventGuideController),
 * which navigates to the item. The grid is made again when a sync changes the launch items, on resume (a login
 * changes which items the user may see) and when the theme changes (the icons).
 */
@Instrumented
public class LaunchAreaFragment extends ThemeUpdateableFragment implements LoaderManager.LoaderCallbacks<List<?>> {

    private final LaunchButtonDataSource dataSource = new LaunchButtonDataSource();
    private ViewGroup grid;

    /**
     * Changes are delivered on the main looper, so reload always runs on the main thread.
     */
    private final ContentObserver launchItemsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reload();
        }
    };

    /**
     * Overridable so a subclass can supply another layout, which must still contain
     * launch_area_grid.
     */
    protected int getContentId() {
        return R.layout.launch_area;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentId(), container, false);
        grid = view.findViewById(R.id.launch_area_grid);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With notifyForDescendants false, only changes notified on exactly this URI trigger a
        // reload; the active event is read once per start.
        requireContext().getContentResolver().registerContentObserver(
                EventContentProvider.buildEntityUri(ActiveEventHelper.getActiveEvent(this), "launch-items").build(),
                false, launchItemsObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onStop() {
        super.onStop();
        requireContext().getContentResolver().unregisterContentObserver(launchItemsObserver);
    }

    @Override
    protected void updateTheme() {
        reload();
    }

    private void reload() {
        // restartLoader rather than initLoader, so a new load runs even when a loader with this id
        // already holds data.
        getLoaderManager().restartLoader(R.id.cc_launch_area_loader, null, this);
    }

    @NonNull
    @Override
    public Loader<List<?>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<List<?>>(requireContext()) {
            @Override
            public List<?> loadInBackground() {
                dataSource.clear();
                return dataSource.getLaunchItems();
            }

            @Override
            protected void onStartLoading() {
                // The loader keeps no result of its own, so every start forces a new background
                // load.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<?>> loader, List<?> items) {
        // Old buttons are removed first so the grid holds exactly the latest items; each item is
        // cast to LaunchItem, so the list may hold nothing else.
        grid.removeAllViews();
        for (Object item : items) {
            grid.addView(dataSource.inflateItem((LaunchItem) item, grid));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<?>> loader) {
    }
}

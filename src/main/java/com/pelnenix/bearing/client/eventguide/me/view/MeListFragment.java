/*
 * Shows the Me tab list for the selected event: an AsyncTaskLoader builds a MeListViewModel off
 * the main thread and hands it to a MeListAdapter on the recycler view. The loader starts when the
 * activity is created and is restarted on every resume, so the list is rebuilt each time the
 * screen returns. After a load, the view model's broadcast receiver is registered, and onPause
 * unregisters it, pairing the two across the lifecycle.
 */
package com.pelnenix.bearing.client.eventguide.me.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListViewModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

public class MeListFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<MeListViewModel> {
    public static final String ME_LIST_FRAGMENT_TAG = "MeListFragment";
    private MeListAdapter meListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        meListAdapter = new MeListAdapter();
        getRecyclerView().setAdapter(meListAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(R.id.cc_me_list_loader, null, this);
    }

    @Override
    public void onPause() {
        // A view model exists only after a load has finished, hence the null checks before
        // unregistering.
        if (meListAdapter != null && meListAdapter.getViewModel() != null) {
            meListAdapter.getViewModel().unregisterBroadcastReceiver();
        }
        super.onPause();

    }


    @Override
    public void onStart() {
        super.onStart();
        TrackedParameterMap trackedMap = new TrackedParameterMap();
        trackedMap.put(TrackedParameterType.VIEW_TITLE, getString(R.string.bottom_nav_tab_title_me));

        // Reports a list page view titled with the Me tab string each time the fragment starts.
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, getArguments(), trackedMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        initCCLogoArea();
        // restartLoader discards the previous MyTask and its cached model, so a new view model is
        // built on each resume.
        reloadList();
    }

    private void reloadList() {
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.restartLoader(R.id.cc_me_list_loader, null, this);
    }

    @Override
    public Loader<MeListViewModel> onCreateLoader(int id, Bundle args) {
        // Marks the list as loading; onLoadFinished clears the flag.
        setLoading(true);
        return new MyTask(getContext());
    }

    @Override
    public void onLoadFinished(Loader<MeListViewModel> loader, MeListViewModel viewModel) {
        setLoading(false);

        meListAdapter.setViewModel(viewModel);

        if (meListAdapter.getViewModel() != null) {
            // Registered after setViewModel so the receiver belongs to the model now shown;
            // onPause undoes this.
            meListAdapter.getViewModel().registerBroadcastReceiver();
        }
    }

    @Override
    public void onLoaderReset(Loader<MeListViewModel> loader) {

    }

    private void initCCLogoArea(){
        View logoArea = getView().findViewById(R.id.cc_logo_area);
        Event selectedEvent = Event.getSelectedEvent();
        // Without a selected event the logo area keeps whatever visibility it already had.
        if (null != selectedEvent) {
            if (selectedEvent.getCcBranding()) {
                logoArea.setVisibility(View.VISIBLE);
            } else {
                logoArea.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.me_list_layout;
    }

    @Override
    protected Uri getListUri() {
        return null;
    }

    private static class MyTask extends AsyncTaskLoader<MeListViewModel> {
        MeListViewModel viewModel;

        public MyTask(@NonNull Context context) {
            super(context);
        }

        @Nullable
        @Override
        public MeListViewModel loadInBackground() {
            // Built on the loader's background thread and kept in the field so onStartLoading can
            // deliver it again later.
            viewModel = new MeListViewModel(Event.getSelectedEvent());
            return viewModel;
        }

        @Override
        protected void onStartLoading() {
            // A cached model is delivered at once; a new load is forced only when none exists or
            // the content changed since the last load.
            if (viewModel != null) {
                deliverResult(viewModel);
            }
            if (takeContentChanged() || viewModel == null) {
                forceLoad();
            }
        }
    }
}

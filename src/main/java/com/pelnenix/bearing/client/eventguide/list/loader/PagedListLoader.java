package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

/**
 * This asynchronous loader supports a list feature for pulling more objects
 * page by page.
 * 
 */
public class PagedListLoader extends BaseModelLoader {
    private static final String TAG = "PagedListLoader";

    private BroadcastReceiver receiver;
    private PagedModel pagingModel;

    /**
     * Paging only works when the model implements PagedModel. Otherwise pagingModel stays null,
     * isUsingModel is false and page broadcasts are ignored.
     */
    public PagedListLoader(Context context, @Nullable CursorModel<?> model) {
        super(context, model);

        if (model instanceof PagedModel) {
            setPagingModel((PagedModel) model);
        }
    }
    
    @Nullable
    public PagedModel getPagingModel() {
        return pagingModel;
    }
    
    public void setPagingModel(PagedModel model) {
        pagingModel = model;
    }


    @Override
    public boolean isUsingModel(@Nullable CursorModel<?> model) {
        if (model == null || pagingModel == null) {
            return false;
        }

        return model.equals(pagingModel) || model == pagingModel;
    }

    /**
     * Do not clean up the old model if we are already loading the new one
     */
    @Override
    protected boolean shouldCloseOldModel(CursorModel<?> newModel, CursorModel<?> oldModel) {
        // While a page is requested the old model stays open, since the next page is built from
        // it.
        return getState() != LoaderState.LOAD_REQUESTED && super.shouldCloseOldModel(newModel,
                oldModel);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // The same receiver object is reused, and it is registered again on every start.
        registerBroadcastActions();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    /**
     * Only clean up the ongoing model when no load is requested or being
     * loaded.
     */
    @Override protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        // Cleanup is skipped while a load is requested or running, and then the receiver stays
        // registered and the model stays open.
        if (!isLoadingOrPaging() && getOngoingModel() != null && getOngoingModel().hasCursor()) {
            unregisterBroadcastReceiver();
            getOngoingModel().closeCursor();
            setOngoingModel(null);
            setState(LoaderState.NOT_STARTED);
        }
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        unregisterBroadcastReceiver();
    }

    @Override
    public void onCanceled(@Nullable CursorModel<?> model) {
        // only want to cancel load if we are not going to load something else
        if (!isLoadingOrPaging()) {
            // A cancel during a pending page load leaves the canceled model's cursor open.
            super.onCanceled(model);
        }
    }

    @Override
    protected CursorModel<?> getContentChangedModel() {
        // depending on what was called, we need to handle this conditionally
        if (getState() == LoaderState.LOAD_REQUESTED) {
            // During a page request the next page replaces the usual duplicate. It may be null,
            // and the load then returns null.
            return (CursorModel<?>) enqueueNext();
        }
        CursorModel<?> model = super.getContentChangedModel();
        if (model instanceof PagedModel) {
            // The duplicate becomes the paging model, so matchesIntent and enqueueNext follow the
            // newest model.
            setPagingModel((PagedModel)model);
        }
        return model;
    }

    /**
     * Unregister the broadcast action receiver
     */
    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
    }

    /**
     * Registers an action for loading more objects based on a list page fired
     */
    public void registerBroadcastActions() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (matchesIntent(intent)) {
                        nextPage();
                    }
                }

            };
        }
        // Beyond the action, the filter adds the scheme, host and path of the paging model's
        // detail URI when present, so only broadcasts carrying that URI reach this loader.
        IntentFilter f = new IntentFilter("com.pelnenix.listPageFired");
        Uri uri = null;
        if (getPagingModel() != null) {
            uri = getPagingModel().getDetailListUri();
        }
        if (uri != null) {
            if (uri.getScheme() != null) {
                f.addDataScheme(uri.getScheme());
            }
            if (uri.getPath() != null) {
                f.addDataPath(uri.getPath(), 0);
            }
            if (uri.getHost() != null) {
                f.addDataAuthority(uri.getHost(), null);
            }
        }

        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, f);
    }

    /**
     * Simple method to strategize the most appropriate way to ask for more.
     */
    private void nextPage() {   
        // do not allow next page when we are still loading
        if (getState() == LoaderState.LOADING || getState() == LoaderState.LOAD_REQUESTED) {
            // Page requests that arrive while loading are dropped, not queued.
            return;
        }
        
        if (getOngoingModel() == null) {
            CCLogger.warn(TAG, "nextPage: ", "next page was called but ongoing model does not exist. state=" + getState());
            return;
        }

        if (getOngoingModel().hasMore() && getOngoingModel() instanceof PagedModel) {
            // The state is set before onContentChanged so getContentChangedModel returns the next
            // page instead of a duplicate.
            setState(LoaderState.LOAD_REQUESTED);
            onContentChanged();
        }
    }

    /**
     * Query for the next page of the current paging model.
     */
    public synchronized PagedModel enqueueNext() {
        // Returns null unless a PagedModel was delivered and no load is running.
        if (!(getOngoingModel() instanceof PagedModel) || getState() == LoaderState.LOADING) {
            return null;
        }
        if (getPagingModel() == null) {
            return null;
        }
        return getPagingModel().getNextPage();
    }

    /**
     * Do not allow the intent to load more if the intent was not fired for this loader's list.
     * 
     * @param intent
     */
    public boolean matchesIntent(@NonNull Intent intent) {
        PagedModel model = getPagingModel();
        if (model == null) {
            return false;
        }
        Uri uri = getPagingModel().getDetailListUri();
        // The broadcast's data must equal the detail URI exactly; a broadcast without data never
        // matches.
        return intent.getData() != null && intent.getData().equals(uri);
    }

    /**
     * A model that supports loading more objects page by page.
     * 
     */
    public interface PagedModel {
        Uri getDetailListUri();

        PagedModel getNextPage();
        
        void broadcastPageLoad();
    }
}

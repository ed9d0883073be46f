package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

/**
 * Loads a CursorModel off the main thread. newModelRef is the model the next background load
 * fills, and ongoingModel is the one last delivered. LoaderState is kept by hand next to the
 * framework's own started and reset flags.
 */
public class BaseModelLoader  extends AsyncTaskLoader<CursorModel<?>> {
    private static final String TAG = "BaseModelLoader";
    final ForceLoadContentObserver observer;
    private boolean observerFired;
    // Keep an internal state to know if we're already loading, canceled, etc.
    private LoaderState state = LoaderState.NOT_STARTED;
    private CursorModel<?> ongoingModel;
    private CursorModel<?> newModelRef;

    public BaseModelLoader(Context context, @Nullable CursorModel<?> model) {
        super(context);
        newModelRef = model;
        observer = new ForceLoadContentObserver();
    }

    public void setObserverFired(boolean fired) {
        observerFired = fired;
    }

    /**
     * Return current state
     */
    public LoaderState getState() {
        return state;
    }

    /**
     * Sets current state
     * 
     * @param newState
     */
    public void setState(LoaderState newState) {
        state = newState;
    }

    @Nullable
    public CursorModel<?> getOngoingModel() {
        return ongoingModel;
    }

    protected void setOngoingModel(CursorModel<?> model) {
        ongoingModel = model;
    }

    @Override
    public void onContentChanged() {
        // newModelRef needs to be updated even if we aren't currently loading
        // so that the last good model is used when the loader is enqueued
        newModelRef = getContentChangedModel();
        // Marks a content change so the next deliverResult closes the old model even when the new
        // one is equal to it.
        setObserverFired(true);
        // Depending on what is called, the load may be canceled before it can
        // deliver a result. onContentChange needs to be called so
        // when a result can be delivered, the newest newModelRef is used in
        // loadInBackground
        super.onContentChanged();
    }

    @Nullable
    protected CursorModel<?> getContentChangedModel() {
        // Prefers a duplicate of the delivered model over the pending one. It returns null when
        // neither exists or cleanDuplicate is not supported, and loadInBackground then returns
        // null.
        try {
            if (ongoingModel != null) {
                return (CursorModel<?>) ongoingModel.cleanDuplicate();
            } else if (newModelRef != null) {
                return (CursorModel<?>) newModelRef.cleanDuplicate();
            }
            return null;
        } catch (CloneNotSupportedException e) {
            CCLogger.error(TAG, "getContentChangedModel",
                    "failed to generate duplicate of model object", e);
            return null;
        }
    }

    /**
     * Override to create a strategy to perform the load. If content has not
     * changed, does nothing, but only when the old model still exists. Second
     * call to this method will not do anything and there should only be one
     * model to load at a time.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        setState(LoaderState.LOADING);

        // The delivered model is handed back without a reload only when no change is pending.
        // takeContentChanged also clears the pending flag.
        if (!takeContentChanged() && ongoingModel != null) {
            deliverResult(ongoingModel);
            return;
        }

        forceLoad();
    }

    @Override
    public CursorModel<?> loadInBackground() {
        // A null result still reaches deliverResult, which then stores null as the ongoing model.
        if (newModelRef == null) {
            CCLogger.warn(TAG, "loadInBackground", "called to load but modelRef does not exist!");
            return null;
        }

        // brief delay before loading
        try {
            // Every load waits 500 ms before querying. An interrupt only cuts the wait short and
            // the load goes on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // Hooks the loader's observer to the model's cursor so later changes at its content URI
        // call onContentChanged.
        registerContentObserver(newModelRef, observer);
        newModelRef.loadWithMore(true);
        
        return newModelRef;
    }

    /**
     * The loader knows the model that is being loaded, and the old ongoing
     * model. The older model is closed here. When inheriting this, make
     * sure that this is called otherwise the old model will not get cleaned up
     * as well as the ongoing model. Also note that it is possible for the new
     * model to be null.
     * 
     * @param newModel
     */
    @Override
    public void deliverResult(@Nullable CursorModel<?> newModel) {
        // The result goes to the framework before the bookkeeping below, so it is passed on even
        // when the loader has been reset.
        super.deliverResult(newModel);
        if (isReset()) {
            CCLogger.warn(TAG, "deliverResult", "cursor was reset! ongoingModel="
                    + ongoingModel);

            if (newModel != null && newModel.hasCursor()) {
                newModel.closeCursor();
                newModel.didCancelLoad();
            }
            setState(LoaderState.CANCELED);
            return;
        }
        
        CursorModel<?> oldModel = ongoingModel;
        ongoingModel = newModel;
        // The pending model is cleared, so a later load without a new onContentChanged returns
        // null.
        newModelRef = null;

        // call didFinishLoad before swapping cursors.
        if (ongoingModel != null && !ongoingModel.equals(oldModel)) {
            // Runs only when the delivered model differs (by equals) from the previous one, not
            // when the same model is delivered again.
            ongoingModel.didFinishLoad();
        }

        // decide if it's appropriate to close the old model
        if (shouldCloseOldModel(newModel, oldModel)) {
            // The old model is closed when it differs from the new one, or when an equal one came
            // back after the observer fired. A model that is already closed is skipped.
            oldModel.closeCursor();
        }

        // We got a good result so we're not reloading
        setObserverFired(false);
        setState(LoaderState.LOADED);
    }
    
    /**
     * Small method to determine if we should close the old model.
     * 
     * @param newModel
     * @param oldModel
     */
    protected boolean shouldCloseOldModel(CursorModel<?> newModel, CursorModel<?> oldModel) {
        // we need to close the old model
        return oldModel != null && (!oldModel.equals(newModel) || observerFired)
                && !oldModel.isClosed();
    }

    /**
     * This method should basically attempt to pause the loading which cancels
     * via calling cancelLoad()
     */
    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Unregisters the content observer from the ongoing model's cursor when
     * the resource is no longer needed.
     */
    @Override
    protected void onAbandon() {
        super.onAbandon();
        CursorModel<?> model = getOngoingModel();
        if (model != null) {
            if (model.hasCursor()) {
                try {
                    // Unregister failures are logged and swallowed, so abandoning never throws
                    // from here.
                    model.getMergeCursor().unregisterContentObserver(observer);
                } catch (IllegalStateException e) {
                    CCLogger.warn(TAG, "onCanceled",
                            "Unable to unregister content observer - the content observer is not yet registered.");
                } catch (IllegalArgumentException e) {
                    CCLogger.warn(TAG, "onCanceled",
                            "Unable to unregister content observer - the content observer is null.");
                }
            }
        }

    }

    /**
     * Called when the task was canceled before it was completed. Gives the
     * class a chance to properly dispose of the result. Close the cursor here
     * 
     * @param model
     */
    @Override
    public void onCanceled(@Nullable CursorModel<?> model) {
        super.onCanceled(model);
        // cursor may not exist so check for this
        if (model == null) {
            return;
        }

        // this has to happen in order for the current cursor to release.
        if (model.hasCursor() && !model.isClosed()) {
            // The cursor is closed only if still open, but didCancelLoad runs for every non-null
            // canceled model.
            model.closeCursor();
        }
        model.didCancelLoad();
    }

    /**
     * Used to determine if a load is requested or in progress
     */
    protected boolean isLoadingOrPaging() {
        // LOAD_REQUESTED counts as busy, so PagedListLoader skips reset and cancel cleanup while a
        // page request is pending.
        return getState() == LoaderState.LOAD_REQUESTED
                || getState() == LoaderState.LOADING;
    }

    void registerContentObserver(CursorModel<?> model, ContentObserver observer) {
        if (model == null) {
            CCLogger.warn(TAG, "registerContentObserver",
                    "Unable to register content observer - model is null.");
            return;
        }
        if (observer == null) {
            CCLogger.warn(TAG, "registerContentObserver",
                    "Unable to register content observer - observer is null.");
            return;
        }

        Uri uri = model.getContentUri();
        // Without a content URI no observer is registered, and the model loads without change
        // notifications.
        if (uri == null) {
            CCLogger.warn(TAG, "registerContentObserver",
                    "Unable to register content observer - uri is null.");
            return;
        }

        Cursor cursor = model.getMergeCursor();
        if (cursor != null) {
            try {
                cursor.registerContentObserver(observer);
                // Binds the cursor to the URI through the application's content resolver. On
                // failure the load still goes ahead, only unobserved.
                cursor.setNotificationUri(ApplicationDelegate.getContext().getContentResolver(), uri);
            } catch (IllegalStateException e) {
                CCLogger.warn(TAG, "registerContentObserver",
                        "Unable to register content observer - the content observer is not yet registered.");
            } catch (IllegalArgumentException e) {
                CCLogger.warn(TAG, "registerContentObserver",
                        "Unable to register content observer - the content observer or uri is invalid.");
            }
        } else {
            CCLogger.warn(TAG, "registerContentObserver",
                    "Unable to register content observer - cursor is null.");
        }
    }

    /**
     * Simple method to determine if this loader is using the given model to
     * load.
     * 
     * @param model
     */
    public boolean isUsingModel(@Nullable CursorModel<?> model) {
        if (model == null || ongoingModel == null) {
            return false;
        }

        // Compares with equals, not identity, so an equal duplicate also counts as in use.
        return model.equals(ongoingModel);
    }

    /**
     * Loader states
     */
    public enum LoaderState {
        NOT_STARTED, LOAD_REQUESTED, CANCELED, LOADING, LOADED
    };
}

package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * This is the base loader handler class. It is parcelable and forwards
 * loader results to an {@link FTSCallback}.
 */
public abstract class BaseLoaderHandler<T> implements Parcelable, LoaderManager.LoaderCallbacks<T>
{
    private FTSCallback callback;
    private Context context;
    
    public BaseLoaderHandler(Context context, FTSCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }
    
    public BaseLoaderHandler(FTSCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Nothing is read from the Parcel, so a handler rebuilt this way has no callback and no
     * context until setCallback and setContext are called.
     */
    public BaseLoaderHandler(Parcel in) {
    }

    /*
     * Returns the ID that is used for loading
     */
    abstract public int getLoaderID();
    
    /*
     * Restores this handler's state from the given loader
     */
    abstract public boolean restoreLoader(@Nullable BaseModelLoader loader);
    
    /*
     * Need to provide the current context to interact with the UI
     */
    public void setContext(Context context)
    {
        this.context = context;
    }
    
    /*
     * Need to provide the current context to interact with the UI
     */
    protected Context getContext()
    {
        return context;
    }
    
    public void setCallback(FTSCallback callback) {
        this.callback = callback;
    }

    /*
     * Called on Loader Manager complete
     */
    @Override
    public void onLoadFinished(Loader<T> loader, T obj)
    {
        // pass the result back if defined, which means we want the callback.
        if(callback != null)
        {
            // With no callback set, the result is dropped; this handler keeps no copy of it.
            callback.onLoaderResult(obj);
        }
    }
    
    @Override
    public void onLoaderReset(Loader<T> loader)
    {
        // only pass back when we have a callback set.
        if(callback != null)
        {
            // Without a callback the reset goes unreported, so the receiver may still hold the
            // last result it was given.
            callback.onLoaderReset();
        }
    }
}

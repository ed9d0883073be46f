/*
 * Builds and caches two handlers, a ListBitmapHandler and a plain BitmapHandler. Each gets a local
 * provider, backed by a shared bitmap cache when the context offers one, followed by a remote
 * provider, so local lookups are tried first. The context is held weakly; if it is gone when a
 * handler is first built, the handler is cached with no providers and every load on it yields
 * null. setDefaultLoadable needs to run before the first get call, because a handler receives the
 * default only at construction.
 */
package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.cache.SharedBitmapsCacheInterface;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.provider.LocalLoadableProvider;
import com.pelnenix.bearing.client.util.resource.provider.RemoteLoadableProvider;
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;

public class BitmapHandlerFactory {

    private static final String TAG = BitmapHandlerFactory.class.getSimpleName();

    /**
     * The reference is weak so the factory does not keep the context alive.
     */
    private WeakReference<Context> contextReference;

    private BitmapHandler bitmapHandler;
    private ListBitmapHandler listBitmapHandler;

    private ResLoadable defaultLoadable;

    public BitmapHandlerFactory(Context context) {
        contextReference = new WeakReference<Context>(context);
    }

    /**
     * The resource's loadable is flagged as a fallback. Later calls replace the field, but
     * handlers that are already built keep the loadable they were given.
     */
    public void setDefaultLoadable(int id) {
        defaultLoadable = new ResLoadable(id);
        defaultLoadable.setIsFallback(true);
    }

    public ListBitmapHandler getListBitmapHandler() {
        if (listBitmapHandler == null) {
            listBitmapHandler = new ListBitmapHandler(defaultLoadable);
            Context context = contextReference.get();
            if (context != null) {
                BitmapsCacheRetainFragment bitmapsCacheRetainFragment = null;
                // Contexts without the shared cache interface pass a null cache to the local
                // provider; the list handler also accepts a null returned by
                // getSharedBitmapsCache.
                if (context instanceof SharedBitmapsCacheInterface) {
                    bitmapsCacheRetainFragment = ((SharedBitmapsCacheInterface)context).getSharedBitmapsCache();
                }
                LocalLoadableProvider localProvider = new LocalLoadableProvider(context, bitmapsCacheRetainFragment);
                listBitmapHandler.addProvider(localProvider);
                listBitmapHandler.addProvider(new RemoteLoadableProvider(context));
            } else {
                CCLogger.warn(TAG, "getBitmapHandler: ", "Parent context not available - assets may not load correctly.");
            }
        }
        return listBitmapHandler;
    }
    
    @Nullable
    public BitmapHandler getBitmapHandler() {
        if (bitmapHandler == null) {
            bitmapHandler = new BitmapHandler(defaultLoadable);
            Context context = contextReference.get();
            if (context != null) {
                BitmapsCacheRetainFragment bitmapsCacheRetainFragment = null;
                if (context instanceof SharedBitmapsCacheInterface) {
                    bitmapsCacheRetainFragment = ((SharedBitmapsCacheInterface)context).getSharedBitmapsCache();
                    // Unlike the list handler, a missing shared cache aborts here: the half-built
                    // handler is discarded and null is returned, so the next call builds it again.
                    if (bitmapsCacheRetainFragment == null ) {
                        bitmapHandler = null;
                        return null;
                    }
                }
                LocalLoadableProvider localProvider = new LocalLoadableProvider(context, bitmapsCacheRetainFragment);
                bitmapHandler.addProvider(localProvider);
                bitmapHandler.addProvider(new RemoteLoadableProvider(context));
            } else {
                // The provider-less handler stays cached, and a cleared weak reference never
                // regains its context, so later calls return the same empty handler.
                CCLogger.warn(TAG, "getBitmapHandler: ", "Parent context not available - assets may not load correctly.");
            }
        }
        return bitmapHandler;
    }
}

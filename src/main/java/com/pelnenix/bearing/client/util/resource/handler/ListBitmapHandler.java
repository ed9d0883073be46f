package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.PendingLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.bearing.client.util.resource.provider.ILoadableProvider;
import com.pelnenix.exception.OutOfMemoryException;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A subclass of BitmapHandler which falls back to the default loadable
 * while paused and provides bitmap loading related callbacks.
 */
@Instrumented
public class ListBitmapHandler extends BitmapHandler implements IProviderCallback {

    private static final String TAG = ListBitmapHandler.class.getSimpleName();

    /**
     * Starts false; while it is true, both load methods skip the requested loadable and load only
     * the default.
     */
    AtomicBoolean _paused = new AtomicBoolean();

    /**
     * The decoded default-resource bitmap, kept across getDefaultBitmap calls and released by
     * close().
     */
    Bitmap _defaultBitmap;

    public  ListBitmapHandler(ResLoadable defaultLoadable) {
        super(defaultLoadable);
    }

    public boolean isPaused() {
        return _paused.get();
    }
    
    @Override
    public void addProvider(ILoadableProvider provider) {
        super.addProvider(provider);
        // Registers this handler as the provider's callback after the base class attaches the
        // provider; for a provider already registered, the base call does nothing but the callback
        // is still set again.
        provider.setCallback(this);
    }

     @Override
    public Drawable load(ILoadable loadable, View view, IDrawableProcessor processor) {
        Drawable rc = null;

        if (processor == null) {
            processor = getDefaultProcessor();
        }

        // While paused, the view is ignored and the default is loaded without a view.
        if (_paused.get()) {
            rc = super.load(getDefault(), processor);
        } else {
            rc = super.load(loadable, view, processor);
            // A failed load gets another try with the default, on top of BitmapHandler's own
            // placeholder step, so the default may be attempted twice.
            if (rc == null) {
                rc = super.load(getDefault(), processor);
            }
        }

        return rc;
    }

    @Override
    public Drawable load(ILoadable loadable, IDrawableProcessor processor) {
        Drawable rc = null;

        if (processor == null) {
            processor = getDefaultProcessor();
        }

        if (_paused.get()) {
            rc = super.load(getDefault(), processor);
        } else {
            rc = super.load(loadable, processor);
            if (rc == null) {
                rc = super.load(getDefault(), processor);
            }
        }

        return rc;
    }

    @Override
    public void close() throws IOException {
        super.close();
        _defaultBitmap = null;
    }

    @Override
   public Bitmap getDefaultBitmap(Context context, ILoadable loadable) {
        Bitmap rc = null;

        int defaultId = 0;

        if (loadable instanceof PendingLoadable) {
            PendingLoadable pendingLoadable = (PendingLoadable)loadable;
            ILoadable fallback = pendingLoadable.getFallback();
            if (fallback instanceof ResLoadable) {
                defaultId = pendingLoadable.getFallback().getId();
                // Non-positive ids skip this decode and fall through to the handler default.
                if (defaultId > 0 ) {
                    try {
                        rc = BitmapFactoryInstrumentation.decodeResource(context.getResources(), defaultId);
                    } catch (OutOfMemoryError e) {
                        CCLogger.error(TAG, "getDefaultBitmap decode ResLoadable fallbackId = " + defaultId,
                                " Skipping decode resource - out of memory.", new OutOfMemoryException(e));
                        // On out-of-memory the failure is logged, a garbage collection is
                        // requested, and null is returned instead of propagating the error.
                        System.gc();
                        rc = null;
                    }
                    return rc;
                }
            } else if (fallback != null && fallback.exists()) {

                // Non-resource fallbacks go through this handler's own view-less load, which
                // yields the default when paused or on failure, and the load runs a second time to
                // get the drawable. Any result that is not a BitmapDrawable, including null,
                // returns null.
                if (!(load(fallback, null) instanceof BitmapDrawable)) {
                    return rc;
                }
                BitmapDrawable fallbackDrawable = ((BitmapDrawable) load(fallback, null));
                if (fallbackDrawable != null) {
                    rc = fallbackDrawable.getBitmap();
                    return rc;
                }
            } else {
                // A null or non-existing non-resource fallback yields null without using the
                // default.
                return rc;
            }
        }

        // With no default loadable, the id stays 0.
        if (getDefault() != null) {
            defaultId = getDefault().getId();
        }

        // Decoding happens only while nothing is cached, so a failed decode is retried on the next
        // call.
        if (_defaultBitmap == null) {
            try {
                _defaultBitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), defaultId);
            } catch (OutOfMemoryError e) {
                CCLogger.error(TAG, "getDefaultBitmap decode defaultBitmap fallbackId = " + defaultId,
                        "Skipping decode resource - out of memory.", new OutOfMemoryException(e));
                System.gc();
                _defaultBitmap = null;
            }

        }
        rc = _defaultBitmap;

        return rc;
    }
}

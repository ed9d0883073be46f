/*
 * Drawable resources, bundled assets and files on storage are decoded synchronously here. The two
 * load methods go through bitmapFromLoadable with the cache turned on and hand the single bitmap
 * to the caller's processor. canProvideBitmap accepts any loadable that reports it exists. The
 * callback and handler setters and onFinish have empty bodies, so nothing is deferred or reported
 * later.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.handler.IProviderCallback;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.util.CCLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides the images that are on the device: drawable resources, bundled assets and downloaded files, decoded
 * at once (and kept in the screen's shared bitmap cache when it has one).
 */
public class LocalLoadableProvider implements ILoadableProvider {

    private static final String TAG = LocalLoadableProvider.class.getSimpleName();

    private final Context context;
    private final BitmapsCacheRetainFragment cache;

    /**
     * Uses the application context and no cache, so bitmapFromLoadable never reads or fills a
     * cache for providers built this way.
     */
    public LocalLoadableProvider() {
        this(ApplicationDelegate.getContext(), null);
    }

    public LocalLoadableProvider(Context context, @Nullable BitmapsCacheRetainFragment cache) {
        this.context = context;
        this.cache = cache;
    }

    /**
     * @param useCache look in (and fill) the shared bitmap cache
     * @return the loadable's bitmap, or null when it isn't on the device or can't be decoded
     */
    @Nullable
    public Bitmap bitmapFromLoadable(ILoadable loadable, boolean useCache) {
        if (loadable == null) {
            return null;
        }
        // Resource loadables are keyed by their id with a "res:" prefix (id 42 gives "res:42"),
        // which keeps them apart from asset-path keys. A non-resource loadable with a null asset
        // path has a null key and skips the cache entirely.
        String key = loadable instanceof ResLoadable ? "res:" + loadable.getId() : loadable.getAssetPath();
        Bitmap bitmap = useCache && cache != null && key != null ? cache.getBitmap(key) : null;
        if (bitmap != null) {
            return bitmap;
        }
        // The source is picked in order: resource id first, then a bundled asset opened by path
        // from the app's assets, then a plain file path. A non-resource loadable without a path
        // stays null.
        if (loadable instanceof ResLoadable) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), loadable.getId());
        } else if (loadable.isBundled() && loadable.getAssetPath() != null) {
            try (InputStream in = context.getAssets().open(loadable.getAssetPath())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A missing bundled asset is only logged; the method then returns null instead of
                // throwing.
                CCLogger.warn(TAG, "bitmapFromLoadable", "no bundled asset " + loadable.getAssetPath());
            }
        } else if (loadable.getAssetPath() != null) {
            bitmap = BitmapFactory.decodeFile(loadable.getAssetPath());
        }
        // Only a successful decode is cached, so a failed one is tried again on the next call.
        if (bitmap != null && useCache && cache != null && key != null) {
            cache.putBitmap(key, bitmap);
        }
        return bitmap;
    }

    @Override
    public void setCallback(IProviderCallback callback) {
    }

    @Override
    public boolean canLoadViewLater(View view) {
        return true;
    }

    @Override
    public Drawable load(ILoadable loadable, View view, IDrawableProcessor processor) {
        return load(loadable, processor);
    }

    @Override
    public Drawable load(ILoadable loadable, IDrawableProcessor processor) {
        // A null bitmap short-circuits to a null drawable, so the processor is only called with
        // one non-null bitmap.
        Bitmap bitmap = bitmapFromLoadable(loadable, true);
        return bitmap == null ? null : processor.process(loadable, new Bitmap[]{bitmap}, context.getResources());
    }

    @Override
    public void setHandler(ILoadableHandler handler) {
    }

    @Override
    public boolean canProvideBitmap(ILoadable loadable, IDrawableProcessor processor) {
        // Only existence is checked; a file that exists but can't be decoded still counts as
        // providable, and load then returns null.
        return loadable != null && loadable.exists();
    }

    @Override
    public void onFinish() {
    }
}

/*
 * Turns loadables into drawables by asking an ordered list of providers and using the first one
 * that accepts the loadable and processor (and, when a view is given, can load into it later).
 * When no provider yields a drawable, it builds a placeholder loadable (an existing fallback, an
 * array whose missing members are replaced by their own placeholders, or the default resource) and
 * loads that instead. Providers have to be registered with addProvider before loading, because
 * with none every load returns null. close() notifies each provider and drops the default.
 */
package com.pelnenix.bearing.client.util.resource.handler;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.resource.loadable.ArrayLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.BaseLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.PendingLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.bearing.client.util.resource.processor.SingleDrawableProcessor;
import com.pelnenix.bearing.client.util.resource.provider.ILoadableProvider;
import com.pelnenix.util.CCLogger;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BitmapHandler implements ILoadableHandler, Closeable {
    
    private static final String TAG = BitmapHandler.class.getSimpleName();
    /**
     * The order of registration is the order of preference in getProviderForLoadable; addProvider
     * keeps duplicates out.
     */
    final ArrayList<ILoadableProvider> _providers = new ArrayList<ILoadableProvider>();
    private ResLoadable _defaultLoadable;
    private IDrawableProcessor _defaultProcessor;

    public BitmapHandler() {
    }

    public BitmapHandler(ResLoadable defaultLoadable) {
        _defaultLoadable = defaultLoadable;
    }

    public ILoadable getDefault() {
        return _defaultLoadable;
    }

    /**
     * The default processor is created on first use and reused for every load that passes a null
     * processor.
     */
    IDrawableProcessor getDefaultProcessor() {
        if (_defaultProcessor == null) {
            _defaultProcessor = new SingleDrawableProcessor();
        }
        return _defaultProcessor;
    }

    /**
     * The first match wins. With a null view only canProvideBitmap decides; with a view the
     * provider must also accept deferred loading into it. Returns null when no provider qualifies.
     */
    ILoadableProvider getProviderForLoadable(ILoadable loadable, View view, IDrawableProcessor processor) {
        ILoadableProvider rc = null;
        for (ILoadableProvider provider : _providers) {
            if (provider.canProvideBitmap(loadable, processor) && (view == null || provider.canLoadViewLater(view))) {
                rc = provider;
                break;
            }
        }
        return rc;
    }

    ILoadable getPending(ILoadable loadable, IDrawableProcessor processor) {
        ILoadable pending = null;
        if (loadable instanceof PendingLoadable) {
            PendingLoadable pendingLoadable = (PendingLoadable)loadable;

            // A PendingLoadable's fallback is used only if its exists() check passes.
            if ((pendingLoadable.getFallback() != null) && (pendingLoadable.getFallback().exists())) {
                pending = pendingLoadable.getFallback();
            }
        }

        // Array loadables get a per-member copy: existing members are kept, null slots stay null,
        // and each missing member is replaced by its own placeholder (recursively) while a
        // view-less load of it is requested with its result discarded. For example, [a, b] where b
        // does not exist becomes [a, placeholder of b].
        if (pending == null && loadable instanceof ArrayLoadable) {
            ArrayLoadable arrayLoadable = (ArrayLoadable)loadable;
            ILoadable[] loadables = arrayLoadable.getLoadables();
            List<ILoadable> loadablesCopy = new LinkedList<ILoadable>();

            for(int i=0; i<((ArrayLoadable) loadable).getLoadables().length; i++) {
                if (loadables[i] == null) {
                    loadablesCopy.add(null);
                } else if (loadables[i].exists()) {
                    loadablesCopy.add(loadables[i]);
                } else {
                    loadablesCopy.add(getPending(loadables[i], processor));
                    load(loadables[i], null);
                }
            }
            // The copy is empty only when the source array has no members; then the default
            // loadable is used.
            if (!loadablesCopy.isEmpty()) {
                pending = new ArrayLoadable(processor,loadablesCopy.toArray(new ILoadable[loadablesCopy.size()]));
            }
        }

        if (pending == null) {
            pending = _defaultLoadable;
        }

        return pending;
    }

    @Override
    public Drawable load(ILoadable loadable, View view, IDrawableProcessor processor) {
        Drawable rc = null;

        // Without providers nothing can load, so null is returned and no placeholder is tried.
        if (_providers.isEmpty()) {
            return rc;
        }

        if (processor == null) {
           processor = getDefaultProcessor();
        }

        ILoadableProvider provider = getProviderForLoadable(loadable, view, processor);
        if (provider != null) {
            rc = provider.load(loadable, view, processor);
        }

        // The placeholder step runs only when a view is supplied; the placeholder is loaded
        // through this same method with the same view and processor.
        if ((rc == null) && (loadable != null)) {
            if (view != null) {
                ILoadable pending = getPending(loadable, processor);
                if (pending != null) {
                    if (pending.exists()) {
                        rc = load(pending, view, processor);
                    } else {
                        CCLogger.error(TAG, "load: called for pending but pending doesn't exist! pending="+pending);
                    }
                }
            }
        }

        return rc;
    }

    @Override
    public Drawable load(ILoadable loadable, IDrawableProcessor processor) {
        return load(loadable, processor, true);
    }

    /**
     * allowPending limits substitution to one level: the placeholder is loaded with allowPending
     * false, so a failing placeholder yields null instead of another substitution.
     */
    private Drawable load(ILoadable loadable, IDrawableProcessor processor, boolean allowPending) {
        Drawable rc = null;

        if (_providers.isEmpty()) {
            return rc;
        }

        if (processor == null) {
            processor = getDefaultProcessor();
        }

        ILoadableProvider provider = getProviderForLoadable(loadable, null, processor);
        if (provider != null) {
            rc = provider.load(loadable, processor);
            if (rc == null) {
                ILoadable pending = getPending(loadable, processor);
                if (allowPending) {
                    rc = load(pending, processor, false);
                }
            }
        } else {
            // The warning is logged only when no provider matches; a provider that matches but
            // returns null falls through without a log.
            CCLogger.warn(TAG, "getDrawable","no IBitmapProviders can provide bitmap for loadable "+loadable);
        }
        return rc;
    }

    @Override
    public boolean needsFetching(ILoadable loadable) {
        // True only for a non-null loadable that is neither bundled nor already existing; null
        // never needs fetching.
        if (loadable != null && !loadable.isBundled() && !loadable.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public void addProvider(ILoadableProvider provider) {
        // A provider is attached to this handler and listed once; adding an equal provider again
        // is ignored.
        if (!_providers.contains(provider)) {
            provider.setHandler(this);
            _providers.add(provider);
        }
    }

    @Override
    public void close() throws IOException {
        // Each provider gets onFinish, but the provider list itself is kept.
        for (ILoadableProvider provider: _providers) {
            provider.onFinish();
        }
        _defaultLoadable = null;
    }

    /**
     * Reload when nothing is shown yet, or when the loadable is a BaseLoadable flagged as a
     * fallback. Example: a drawable is present and the loadable's isFallback() is true, so the
     * result is true; any other non-null drawable keeps the current image.
     */
    public static boolean shouldReloadImage(@Nullable Drawable currentDrawable, @Nullable ILoadable iLoadable) {
        if (currentDrawable == null) {
           return true;
        } else if (iLoadable != null && iLoadable instanceof BaseLoadable ) {
            return ((BaseLoadable) iLoadable).isFallback();

        } else {
            return false;
        }
    }
}

/*
 * Registers and unregisters an Android ContentObserver with a context's content resolver; a
 * wrapper object, held only through a weak reference, supplies both the observer and the context.
 * Each call fetches the wrapper, its context and its observer afresh and stops with a warning at
 * the first one that is missing. A wrapper that has been garbage collected or has lost its context
 * therefore turns both calls into logged no-ops.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;

public class CCContentObserver {
    private static final String TAG = CCContentObserver.class.getSimpleName();

    public interface ContentObserverWrapper {
        @Nullable
        ContentObserver getContentObserver();

        @Nullable
        Context getContext();
    }

    /**
     * Weak so that this helper does not keep the wrapper alive; once the wrapper is collected,
     * neither method can act.
     */
    public WeakReference<ContentObserverWrapper> wrapper;

    public CCContentObserver(@NonNull ContentObserverWrapper wrapper) {
        this.wrapper = new WeakReference<>(wrapper);
    }

    /**
     * observingDescendants is passed on as the resolver's notifyForDescendants flag, so true also
     * reports changes to URIs under the given one.
     */
    public void registerSelf(@Nullable Uri uri, boolean observingDescendants) {

        if(uri == null) {
            CCLogger.warn(TAG, "registerSelf", "Unable to register content observer for null uri.");
            return;
        }

        ContentObserverWrapper wrapper = this.wrapper.get();
        if(wrapper == null) {
            CCLogger.warn(TAG, "registerSelf", "Unable to register content observer: reference to wrapped content observer lost.");
            return;
        }

        Context context = wrapper.getContext();
        if(context == null) {
            CCLogger.warn(TAG, "registerSelf", "Unable to register content observer for null context.");
            return;
        }

        ContentObserver observer = wrapper.getContentObserver();
        if(observer == null) {
            CCLogger.warn(TAG, "registerSelf", "Unable to register null content observer.");
            return;
        }

        context.getContentResolver().registerContentObserver(uri, observingDescendants, observer);
    }

    public void unregisterSelf() {
        ContentObserverWrapper wrapper = this.wrapper.get();
        if(wrapper == null) {
            CCLogger.warn(TAG, "unregisterSelf", "Unable to unregister content observer: reference to wrapped content observer lost.");
            return;
        }

        Context context = wrapper.getContext();
        if(context == null) {
            CCLogger.warn(TAG, "unregisterSelf", "Unable to unregister content observer for null context.");
            return;
        }

        ContentObserver observer = wrapper.getContentObserver();
        if(observer == null) {
            CCLogger.warn(TAG, "unregisterSelf", "Unable to unregister null content observer.");
            return;
        }

        // This removes whichever observer the wrapper returns now, so the wrapper must hand back
        // the same instance it gave registerSelf for the registration to be removed.
        context.getContentResolver().unregisterContentObserver(observer);
    }
}

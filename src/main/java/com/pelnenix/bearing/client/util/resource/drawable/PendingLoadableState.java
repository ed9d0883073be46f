/*
 * Bundles what a deferred load needs: the loadable, a weak reference to the target view so the
 * view can still be collected, and the drawable processor.
 */
package com.pelnenix.bearing.client.util.resource.drawable;

import android.view.View;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

import java.lang.ref.WeakReference;

public class PendingLoadableState {
    public ILoadable loadable;
    public WeakReference<View> viewRef;
    public IDrawableProcessor processor;
}

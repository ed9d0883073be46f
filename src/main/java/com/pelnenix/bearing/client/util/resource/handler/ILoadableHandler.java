/*
 * Contract for turning a loadable into a drawable, with or without a target view, and for telling
 * whether a loadable still has to be fetched.
 */
package com.pelnenix.bearing.client.util.resource.handler;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

public interface ILoadableHandler {
    Drawable load(ILoadable loadable, View view, IDrawableProcessor processor);

    Drawable load(ILoadable loadable, IDrawableProcessor processor);

    boolean needsFetching(ILoadable loadable);
}

/*
 * Declares the contract for an image source. It takes a callback and a handler, answers boolean
 * queries about a View or about a loadable-and-processor pair, and returns a Drawable from load,
 * with or without a target View. It also has an onFinish hook.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.handler.IProviderCallback;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

/**
 * Starts request cycle to get/process remote images.
 */
public interface ILoadableProvider {
    
    void setCallback(IProviderCallback callback);
    
    boolean canLoadViewLater(View view);
    
    Drawable load(ILoadable loadable, View view, IDrawableProcessor processor);
    Drawable load(ILoadable loadable, IDrawableProcessor processor);
    void setHandler(ILoadableHandler handler);
    boolean canProvideBitmap(ILoadable loadable, IDrawableProcessor processor);
    void onFinish();
}

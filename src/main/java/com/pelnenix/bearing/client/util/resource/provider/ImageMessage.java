/*
 * Carries one request from ImageRequestManager to the worker's ImageRequestConsumer as a Message
 * payload; inflateBitmap defaults to true.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

public class ImageMessage {
    public ILoadable loadable;
    public IDrawableProcessor processor;
    public boolean inflateBitmap = true;
}

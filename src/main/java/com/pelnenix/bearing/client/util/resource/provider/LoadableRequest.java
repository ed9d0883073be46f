package com.pelnenix.bearing.client.util.resource.provider;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

/**
 * A queued download of a loadable's asset, with the processor that turns its bitmap into the drawable to show.
 */
public class LoadableRequest {

    private final ILoadable loadable;
    private final IDrawableProcessor processor;
    private boolean inflateBitmap = true;

    public LoadableRequest(ILoadable loadable, IDrawableProcessor processor) {
        this.loadable = loadable;
        this.processor = processor;
    }

    public ILoadable getLoadable() {
        return loadable;
    }

    public IDrawableProcessor getProcessor() {
        return processor;
    }

    /** @return whether the downloaded asset is decoded into a bitmap for the waiting views */
    public boolean isInflateBitmap() {
        return inflateBitmap;
    }

    public void setInflateBitmap(boolean inflateBitmap) {
        this.inflateBitmap = inflateBitmap;
    }
}

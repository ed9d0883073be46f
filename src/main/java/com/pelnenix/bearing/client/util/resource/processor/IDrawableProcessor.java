package com.pelnenix.bearing.client.util.resource.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;

import com.pelnenix.bearing.client.util.resource.drawable.PendingLoadableState;
import com.pelnenix.bearing.client.util.resource.drawable.WorkerTask;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Interface for image processing in the ImageProvider system.  Creates Drawables for View consumption, and is typically associated
 * with ILoadable implementations.
 */
public interface IDrawableProcessor {
    
    /**
     * Builds the final Drawable from decoded bitmaps. Each implementation decides how many entries
     * of the array it reads.
     */
    Drawable process(ILoadable loadable, Bitmap[] bitmap, Resources res);
    /**
     * Nine-patch variant of process. It reads the patch array the same way the bitmap variant
     * reads its bitmaps.
     */
    Drawable process(NinePatch[] patch, Resources res);
    
    /* These methods might not do what you _think_ they do.  They indicate the type of Drawable that should be placed in a view until an image is ready
     * for it.  This might be an AsyncDrawable, or it might be some kind of placeholder.
     */
    Drawable getAsyncDrawable(Bitmap[] bitmap, Resources res, PendingLoadableState loadableState);
    /**
     * Both overloads build the drawable a view shows while it waits, from the placeholder bitmaps.
     */
    Drawable getAsyncDrawable(Bitmap[] bitmap, Resources res, WorkerTask<?> workerTask);
}

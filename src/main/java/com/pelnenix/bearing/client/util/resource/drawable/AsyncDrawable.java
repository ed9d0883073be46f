package com.pelnenix.bearing.client.util.resource.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A custom BitmapDrawable sublcass who's sole purpose is to carry a 
 * reference to the bitmap worker task which manages its background thread fetch
 * operation.
 *
 */
public class AsyncDrawable extends BitmapDrawable implements IAsyncDrawable {

    /**
     * WeakReference is used instead of a normal reference because we don't want the 
     * AyncDrawable class keeping a strong ref to the bitmap fetch work task.
     */
    private final WeakReference<WorkerTask<?>> bitmapWorkerTaskReference;
    
    private final PendingLoadableState _pendingState;

    /**
     * Task-bound form: the task is held weakly and there is no pending state.
     */
    public AsyncDrawable(Resources res, Bitmap bitmap, WorkerTask<?> bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference =
            new WeakReference<WorkerTask<?>>(bitmapWorkerTask);
        _pendingState = null;
    }
    
    /**
     * Pending form: there is no worker task, so getWorkerTask() always returns null, and the
     * pending state is held strongly.
     */
    public AsyncDrawable(Resources res, Bitmap bitmap, PendingLoadableState pendingState) {
        super(res, bitmap);
        bitmapWorkerTaskReference =
                new WeakReference<WorkerTask<?>>(null);
        _pendingState = pendingState;
    }

    /**
     * Accessor method to retrieve a reference to the task which will load
     * this drawable.
     *
     * @return [AsyncTask]
     */
    @Override
    public WorkerTask<?> getWorkerTask() {
        // May be null once the task is collected or when built with pending state; callers must
        // check.
        return bitmapWorkerTaskReference.get();
    }
    
    /**
     * Accessor method to retrieve a reference to the PendingLoadableState which will load
     * this drawable.
     *
     * @return [PendingLoadableState]
     */
    @Override
    public PendingLoadableState getPendingLoadableState() {
        return _pendingState;
    }
}

/*
 * Exposes the worker task or pending state behind a drawable that is still loading.
 */
package com.pelnenix.bearing.client.util.resource.drawable;

public interface IAsyncDrawable {
    WorkerTask<?> getWorkerTask();
    PendingLoadableState getPendingLoadableState();
}

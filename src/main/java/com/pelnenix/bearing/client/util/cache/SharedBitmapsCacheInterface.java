package com.pelnenix.bearing.client.util.cache;

/**
 * A screen that keeps one bitmap cache for all its image views, across configuration changes.
 */
public interface SharedBitmapsCacheInterface {
    /**
     * Returns the screen's single cache, so all its image views share bitmaps.
     */
    BitmapsCacheRetainFragment getSharedBitmapsCache();
}

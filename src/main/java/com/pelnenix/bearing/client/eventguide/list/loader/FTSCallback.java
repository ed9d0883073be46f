package com.pelnenix.bearing.client.eventguide.list.loader;

/**
 * An FTS callback must be implemented by an interested class.
 * This allows both LoaderHandler to communicate with the user.
 * 
 *
 */
public interface FTSCallback
{
    /**
     * This is a successful load callback along with the newly loaded object
     * @param object
     */
    void onLoaderResult(Object object);
    
    /**
     * Result will be nil, and we should no longer be concerned with the loader callback
     */
    void onLoaderReset();
}

package com.pelnenix.net;

/**
 * Receives error, progress and completion callbacks from long running processes such as {@link com.pelnenix.net.LargeFileDownloader}.
 */
public interface ILongRunningProcessDelegate {
    /**
     * The exception may be null. A stopped download reports "download stopped" with no exception.
     */
    public void processDidError(String message, Exception exception);

    public void processDidUpdateToPercentComplete(int percentComplete);

    /**
     * LargeFileDownloader passes itself here, so results exposes getPathLocal().
     */
    public void processDidComplete(Object results);
}

package com.pelnenix.exception;

/**
 * Used when there is an error downloading data.
 */
public class DownloadException extends RuntimeException {
    /**
     * Carries the underlying cause. LargeFileDownloader wraps an IOException in it before passing
     * it to its delegate.
     */
    public DownloadException(String message, Throwable e) {
        super(message, e);
    }
}

package com.pelnenix.exception;

/**
 * Used to alert when Javascript on a page returns Undefined, which generally means the Javascript failed on the page.
 */
public class JavascriptUndefinedException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to catch it.
     */
    public JavascriptUndefinedException(String message) {
        super(message);
    }
}

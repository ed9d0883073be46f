package com.pelnenix.net.response;

/**
 * A response body that is missing or can't be read as its mime type says.
 */
public class ResultException extends Exception {

    public ResultException() {
        super();
    }

    public ResultException(Throwable cause) {
        super(cause);
    }
}

package com.pelnenix.bearing.client.util.request;

import com.pelnenix.bearing.client.util.requesthandler.RequestHandler;

/**
 * Provides a chain of responsibility pattern implementation to assist
 * in assembly <code>RequestHandler</code>
 */
public class RequestBuilder {
    /**
     * Possible initial reference to first request handler.
     */
    private RequestHandler requestHandler;
    /**
     * Reference to the tail (terminal element) in the
     * chain of request handlers.
     */
    private RequestHandler tailHandler;

    /**
     * Construct the chain of responsibilty of {@link RequestHandler}
     * implementations.
     *
     * @param request - next request handler in the chain
     * @return
     */
    public RequestBuilder chainRequest(RequestHandler request) {
        // The first handler added becomes the head that build returns. The tail is still null
        // until then, so the else branch only runs from the second call on.
        if (null == this.requestHandler) {
            this.requestHandler = request;
        } else { // adjust tail to point to newest element in chain
            this.tailHandler.setSuccessorRequest(request);
        }

        // adjust the tailHandler to point to the last element in the chain of request handlers
        this.tailHandler = request;

        // Returns this so calls can be chained.
        return this;
    }

    /**
     * Access the buit chain of {@link RequestHandler}s for execution.
     * @return
     */
    public RequestHandler build() {
        // Null when chainRequest was never called.
        return this.requestHandler;
    }

}

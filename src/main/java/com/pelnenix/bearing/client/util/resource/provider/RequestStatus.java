package com.pelnenix.bearing.client.util.resource.provider;

/**
 * A download's change of state ("start" or "fail"), handed to the UI thread.
 */
public class RequestStatus {
    public LoadableRequest request;
    public String status;
}

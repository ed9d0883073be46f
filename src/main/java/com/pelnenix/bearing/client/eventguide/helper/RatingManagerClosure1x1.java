/*
 * HTTP result callback for a rating save. It tells the owning task's callback when the request
 * finishes, whatever the status code. Request start and errors do nothing, so the callback is not
 * called on error.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

class RatingManagerClosure1x1 implements HttpClientResultCallback {
    final RatingManagerClosure task;

    RatingManagerClosure1x1(RatingManagerClosure task) {
        this.task = task;
    }

    @Override
    public void didStartRequest() {
    
    }

    @Override
    public void didFinishRequest(int statusCode, HttpHeaders headers, Object data) {
        if(task.callback != null) {
            task.callback.onFinishSendingUserRating();
        }
    }

    @Override
    public void didFinishWithError(HubError error) {
    
    }
}

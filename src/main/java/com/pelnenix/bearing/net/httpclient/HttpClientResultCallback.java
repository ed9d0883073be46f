/*
 * Callback contract for asynchronous requests: a start notice, then either success with status,
 * headers and data, or a HubError.
 */
package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

public interface HttpClientResultCallback<T> {
   void didStartRequest();
   void didFinishRequest(int statusCode, HttpHeaders headers, T data);
   void didFinishWithError(HubError error);
}

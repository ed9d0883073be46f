/*
 * Holds a response's status code, headers and result; null headers become an empty HttpHeaders.
 */
package com.pelnenix.bearing.net.httpclient;

public class CallbackResponse {
    int statusCode;
    HttpHeaders headers;
    Object result;

    public CallbackResponse(int statusCode, HttpHeaders headers, Object result) {
        this.statusCode = statusCode;
        this.headers = headers == null ? new HttpHeaders() : headers;
        this.result = result;
    }

}

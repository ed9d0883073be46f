/*
 * Holds a response's status code, headers and typed body. Headers default to an empty HttpHeaders,
 * so readers need no null check.
 */
package com.pelnenix.bearing.net.httpclient;

public class GenericCallbackResponse<T> {
   @SuppressWarnings("WeakerAccess")
   int statusCode;
   @SuppressWarnings("WeakerAccess")
   HttpHeaders headers;

   @SuppressWarnings("WeakerAccess")
   T result;

   public GenericCallbackResponse(int statusCode, HttpHeaders headers, T result) {
      this.statusCode = statusCode;
      this.headers = headers == null ? new HttpHeaders() : headers;
      this.result = result;
   }
}

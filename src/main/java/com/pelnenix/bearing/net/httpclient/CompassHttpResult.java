package com.pelnenix.bearing.net.httpclient;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.net.response.Result;

/**
 * Outcome of one request. A non-null error marks a failure, and result may still hold the response
 * body then; statusCode is 0 when an upload got no usable response.
 */
public class CompassHttpResult {

    private int statusCode;
    private Result result;
    private HubError error;
   private HttpHeaders headers;

    @Nullable
    public HubError getError() {
        return error;
    }

    @Nullable
    public Result getResult() {
        return result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public CompassHttpResult(Result result, int statusCode, HubError error, HttpHeaders headers) {
        this(result, error);
        this.statusCode = statusCode;
        this.headers = headers;
    }

    /**
     * Leaves statusCode at 0 and headers null.
     */
    public CompassHttpResult(Result result, HubError error) {
        this.result = result;
        this.error = error;
    }

   public HttpHeaders getHeaders() {
      return headers;
   }

   /**
    * @return the exception that made the request fail, or null when it succeeded
    */
   @Nullable
   public Exception getException() {
      return error == null ? null : error.getException();
   }

   /**
    * @return true when the request failed because it, or the gateway, timed out
    */
   public boolean isTimeout() {
      // The sync client reports 408 as NETWORK_REQUEST_TIMEOUT and 504 as GATEWAY_TIMEOUT, so both
      // count here.
      if (error == null || error.getStatusCode() == null) {
         return false;
      }
      switch (error.getStatusCode()) {
         case NETWORK_REQUEST_TIMEOUT:
         case GATEWAY_TIMEOUT:
         case IMAGE_UPLOAD_TIMEOUT:
            return true;
         default:
            return false;
      }
   }

   /**
    * @return the response body as text, or null when there was none
    */
   @Nullable
   public String getResponseBody() {
      return result == null ? null : result.toString();
   }
}

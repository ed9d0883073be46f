package com.pelnenix.bearing.net.httpclient;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.net.response.Result;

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

    public CompassHttpResult(Result result, HubError error) {
        this.result = result;
        this.error = error;
    }

   public HttpHeaders getHeaders() {
      return headers;
   }
}

/*
 * Base for Volley requests that deliver status, headers and a typed body together as one
 * GenericCallbackResponse. Subclasses only decide how the raw bytes become T.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public abstract class GenericCallbackRequest<T> extends Request<GenericCallbackResponse<T>> {

   protected Response.Listener<GenericCallbackResponse<T>> listener;

   public GenericCallbackRequest(int method, String url, Response.Listener<GenericCallbackResponse<T>> callbackResponseListener, Response.ErrorListener errorListener) {
      super(method, url, errorListener);
      this.listener = callbackResponseListener;
   }


   @Override
   protected Response<GenericCallbackResponse<T>> parseNetworkResponse(NetworkResponse networkResponse) {
      HttpHeaders headers = new HttpHeaders();
      headers.setAll(networkResponse.headers);

      T result = convertResponseData(networkResponse.data);
      GenericCallbackResponse<T> callbackResponse = new GenericCallbackResponse<>(networkResponse.statusCode, headers, result);

      return Response.success(callbackResponse, HttpHeaderParser.parseCacheHeaders(networkResponse));
   }

   @Override
   protected void deliverResponse(GenericCallbackResponse<T> callbackResponse) {
         listener.onResponse(callbackResponse);

   }

   /**
    * Turns the raw body bytes into the typed result. It is called once per response, before
    * delivery.
    */
   abstract T convertResponseData(byte[] data);
}

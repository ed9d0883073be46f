/*
 * Sends JSON GET, POST and PUT requests and binary file downloads through the shared NetworkQueue
 * and reports the outcome to an HttpClientResultCallback. The constructor fills a per-instance
 * header map with identity, content and locale values; addHeader adds to or overrides it, and
 * every later get, post or put sends that map through doRequest. getFile ignores the map and sends
 * only the headers passed to it.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.HubError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CompassAsyncVolleyClient {

    private static final String TAG = "CompassAsyncVolleyClient";

    /**
     * Shared by every JSON request this instance makes, so headers added for one request apply to
     * all later ones.
     */
    Map<String, String> headers = new HashMap<>();

    public CompassAsyncVolleyClient() {
        headers.put("User-Agent", WebServiceClientHelper.getInstance().userAgent());
        headers.put("Udid", WebServiceClientHelper.getInstance().getDeviceUdid());
        headers.put("Accept", "application/json");
        headers.put("Cache-Control", "no-cache");
        headers.put("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
        String languageTag = null;
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String fullLangTag = locale.toString();
            if (fullLangTag != null) {
                // Turns a locale string such as "en_US" into "en-US" for the Accept-Language
                // header.
                languageTag = fullLangTag.replaceAll("_", "-");
                headers.put("Accept-Language", languageTag);
            }
        }

        headers.put("Accept-Encoding", "gzip");
    }

    public void addHeader(String key, String value) {
        // Reusing a key, for example "Accept", replaces the default set in the constructor.
        headers.put(key, value);
    }

    public void get(String url, HttpClientResultCallback callback) {
        doRequest(Request.Method.GET, url, callback, null, headers);
    }

    /*
     * Builds an uncached request with the given headers and adds it to the network queue.
     * */
    private void doRequest(int httpMethod, String url, final HttpClientResultCallback delegate,
                           JSONObject body, Map<String,String> headers) {

        NetworkQueue.CallbackRequest request = CallbackRequestFactory.createRequest(httpMethod, url, delegate, body);
        request.addAllHeaders(headers);
        request.setShouldCache(false);

        // Gives an 8000 ms timeout, zero retries and a backoff multiplier of 1, so a request that
        // times out fails once and goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1f));
        NetworkQueue.getInstance().addToRequestQueue(request);

    }

    public void post(String url, JSONObject body, HttpClientResultCallback callback) {
        doRequest(Request.Method.POST, url, callback, body, headers);
    }

    public void put(String url, JSONObject body, HttpClientResultCallback callback) {
        doRequest(Request.Method.PUT, url, callback, body, headers);
    }

    /*
     * Base request method to obtain a binary file.
     * */
    public void getFile(String url, Map<String, String> headers, final HttpClientResultCallback<byte[]> callback) {

        // Copies the caller's map, so later changes to it do not alter what is sent; a null map
        // means no extra headers.
        final Map<String, String> requestHeaders = headers != null ? new HashMap<>(headers) : new HashMap<String, String>();

        Response.Listener<GenericCallbackResponse<byte[]>> listener = new Response.Listener<GenericCallbackResponse<byte[]>>() {
            @Override
            public void onResponse(GenericCallbackResponse<byte[]> response) {
                if (response != null) {
                    callback.didFinishRequest(response.statusCode, response.headers, response.result);
                } else {
                    // A null response is reported as a finished request with status 0 and null
                    // headers and data, not as an error.
                    callback.didFinishRequest(0, null, null);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure is turned into a HubError by HubError.fromException.
                callback.didFinishWithError(HubError.fromException(error));
            }
        };

        GenericCallbackRequest refFileRequest = new GenericCallbackRequest<byte[]>(Request.Method.GET, url, listener, errorListener) {

            @Override
            protected byte[] convertResponseData(byte[] byteArray) {
                // File bytes are passed to the callback unchanged.
                return byteArray;
            }

            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders;
            }
        };
        // Unlike the JSON requests, file downloads may be answered from Volley's cache.
        refFileRequest.setShouldCache(true);
        // Called before enqueueing, so the start is reported before any result.
        callback.didStartRequest();
        NetworkQueue.getInstance().addToRequestQueue(refFileRequest);

    }

}

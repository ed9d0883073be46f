/*
 * Runs blocking HTTP calls through the shared Volley queue and turns each outcome into a
 * CompassHttpResult. The four verb methods all lead into send. It queues a request carrying the
 * default headers, waits on a RequestFuture for the reply, and maps any failure onto a HubError
 * code. Because it waits, it must be called from a worker thread.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.net.response.Result;
import com.pelnenix.net.response.ResultException;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

@Instrumented
public class CompassSyncVolleyClient {

    private static final String TAG = "CompassSyncVolleyClient";
    /**
     * Default headers copied into every request that send builds. The field is package-private so
     * the owning client can add or overwrite entries after construction.
     */
    Map<String, String> headers = new HashMap<>();

    public CompassSyncVolleyClient() {
        headers.put("User-Agent", WebServiceClientHelper.getInstance().userAgent());
        headers.put("Udid", WebServiceClientHelper.getInstance().getDeviceUdid());
        headers.put("Accept", "application/json");
        headers.put("Cache-Control", "no-cache");
        headers.put("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String localeString = locale.toString();
            if (localeString != null) {
                // Locale names use underscores but the header takes hyphens, so en_US is sent as
                // en-US.
                localeString = localeString.replaceAll("_", "-");
                headers.put("Accept-Language", localeString);
            }
        }

        headers.put("Accept-Encoding", "gzip");
    }

    CompassHttpResult getWithResult(final String url) {
        return send(Request.Method.GET, url, null, "application/json");
    }

    CompassHttpResult putWithResult(String url, JSONObject putData) {
        return send(Request.Method.PUT, url, putData, "application/json");
    }

    CompassHttpResult postWithResult(String url, JSONObject postData) {
        return send(Request.Method.POST, url, postData, "application/json");
    }

    CompassHttpResult deleteWithResult(String url, JSONObject postData) {
        return send(Request.Method.DELETE, url, postData, "application/json");
    }

    protected CompassHttpResult send(final int method, final String url, final JSONObject jsonPayload,
                                     final String mimeType) {
        RequestFuture<CallbackResponse> future = RequestFuture.newFuture();
        int statusCode;
        HttpHeaders headers = null;
        Result result = null;
        NetworkQueue.CallbackRequest request = null;
        // A null payload is sent as an empty body, so GET calls carry no JSON.
        String jsonString = (jsonPayload != null)
                ? (jsonPayload instanceof JSONObject) ? JSONObjectInstrumentation.toString(jsonPayload) : jsonPayload.toString()
                : "";
        request = new NetworkQueue.CallbackRequest(method, url, jsonString, future, future);
        request.addAllHeaders(this.headers);
        request.setShouldCache(false);
        // 8000 ms socket timeout and zero retries, so each call makes a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkQueue.getInstance().addToRequestQueue(
                request);


        HubError hubError = null;
        try {
            // Waits one millisecond longer than the request's own timeout. A slow server therefore
            // usually shows up as a Volley timeout wrapped in an ExecutionException, not as the
            // future's TimeoutException.
            CallbackResponse response = future.get(8001L, TimeUnit.MILLISECONDS);
            if (null == response) {
                // A missing response is sent into the error branch below, the same way as a parse
                // failure.
                throw new ResultException();
            }
            headers = response.headers;
            // Success is reported as 200 whatever the server sent. The body is parsed with the
            // caller's mime type, and a parse failure lands in the catch.
            result = null == response.result ? null : Result.fromContent(response.result.toString(), mimeType);
            statusCode = 200;
        } catch (InterruptedException | ExecutionException | ResultException e) {
            Throwable throwable = e;
            // RequestFuture wraps the Volley error in an ExecutionException, so the cause chain is
            // walked up to the first VolleyError. A ResultException has none, so it is wrapped in
            // a new one.
            while (null != throwable.getCause() && !(throwable instanceof VolleyError)) {
                throwable = throwable.getCause();
            }
            VolleyError volleyError = throwable instanceof VolleyError ? (VolleyError) throwable : new VolleyError(e);
            // Uses the server's status only when a response with data came back, otherwise 500.
            // For example, an unparsable body yields 500 and ERROR_PROCESSING_ITEM.
            statusCode = (
                    (null != volleyError.networkResponse) && (null != volleyError.networkResponse.data)
            ) ? volleyError.networkResponse.statusCode : 500;
            hubError = new HubError();
            // A timeout, a missing connection or an offline device all map to
            // NETWORK_REQUEST_TIMEOUT, even when the server replied 504.
            if (volleyError.getCause() instanceof TimeoutException || volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError
                    || !NetworkAvailabilityCheck.isOnline()) {
               hubError.setStatusCode(HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT);
            } else {
                // Otherwise 504 maps to GATEWAY_TIMEOUT, 408 to NETWORK_REQUEST_TIMEOUT, and any
                // other status, such as 404, to ERROR_PROCESSING_ITEM.
                if (statusCode == 504) {
                   hubError.setStatusCode(HubError.HubErrorCode.GATEWAY_TIMEOUT);
                } else if (statusCode == 408) {
                   hubError.setStatusCode(HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT);
                } else {
                    hubError.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
                }
            }
            hubError.setHubErrorMessage(volleyError.getLocalizedMessage());
            hubError.setException(volleyError);

        } catch (final TimeoutException e) {
            // The future stopped waiting. The error carries NETWORK_REQUEST_TIMEOUT while the
            // status field stays 200.
            statusCode = 200;
            hubError = new HubError();
            hubError.setStatusCode(HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT);

            VolleyError volleyError = new VolleyError(e);
            hubError.setException(volleyError);
            hubError.setHubErrorMessage(volleyError.getLocalizedMessage());

        }
        // Headers are never null in the result; failures get an empty HttpHeaders.
        return new CompassHttpResult(result, statusCode, hubError, null == headers ? new HttpHeaders() : headers);
    }

}

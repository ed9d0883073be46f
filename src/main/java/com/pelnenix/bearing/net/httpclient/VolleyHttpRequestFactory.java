/*
 * Implements HttpRequest on top of the shared Volley queue from NetworkQueue. Each request becomes
 * a VolleyRequest carrying the standard headers plus the caller's, an 8-second timeout, no retries
 * and no caching. waitForResponse awaits it synchronously through a RequestFuture, while dispatch
 * sends it with listeners that hand the outcome to the HttpRequest success and error handlers.
 * Responses are decoded with a UTF-8 fallback and parsed into a JsonHttpResult. Every failure path
 * goes through processVolleyError, which turns it into an ErrorHttpResult carrying a HubError
 * code, message and headers.
 */
package com.pelnenix.bearing.net.httpclient;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("unused")
public final class VolleyHttpRequestFactory extends CompassHttpRequestFactory {
    private static final String TAG = VolleyHttpRequestFactory.class.getSimpleName();

    /**
     * Construct a Volley implementation of {@link HttpRequest}
     * @param method The desired method, using an HttpRequest constant for the value.
     * @param url The complete URL to be accessed
     * @param headers Headers to attach to the http request, typically null
     * @param body JSONObject body or null
     * @param queryString The query string or null
     * @return A new {@link com.pelnenix.bearing.net.httpclient.VolleyHttpRequestFactory.VolleyHttpRequest}
     */
    @NonNull
    @Override
    public HttpRequest factory(int method, @NonNull String url, @Nullable Map<String, String> headers, @Nullable JSONObject body, @Nullable JSONObject queryString) {
        // Each call yields a new, unsent request; nothing is queued until waitForResponse or
        // dispatch is called.
        return new VolleyHttpRequest(method, url, headers, body, queryString);
    }

    @Instrumented
    private static class VolleyHttpRequest extends HttpRequest {
        /**
         * Initialize class data with the provided parameters
         *
         * @param method      The desired method, using an HttpRequest constant for the value.
         * @param url         The complete URL to be accessed
         * @param headers     Headers to attach to the http request, typically null
         * @param body        JSONObject body or null
         * @param queryString The query string or null
         */
        VolleyHttpRequest(int method, @NonNull String url, @Nullable Map<String, String> headers, @Nullable JSONObject body, @Nullable JSONObject queryString) {
            super(method, url, headers, body, queryString);
        }

        private void addRequest(Response.Listener<HttpResult> listener, Response.ErrorListener errorListener) {

            JSONObject currentBody = body();
            String useableBody = useableBody(currentBody);

            VolleyRequest volleyRequest = new VolleyRequest(httpMethod(),
                    url(),
                    useableBody,
                    listener,
                    errorListener);

            // Caller headers are merged over the standard set, so a caller's value wins on a
            // shared name.
            volleyRequest.addHeaders(headers());
            if (isHighPriority()) {
                volleyRequest.setPriority(Request.Priority.IMMEDIATE);
            }
            // Responses are never stored in, or served from, the disk cache.
            volleyRequest.setShouldCache(false);
            // An 8000 ms socket timeout, 0 retries and a backoff multiplier of 1 give a single
            // attempt.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.f));

            NetworkQueue.getInstance().addToRequestQueue(volleyRequest);
        }

        private String useableBody(@Nullable JSONObject currentBody) {
            String useableBody;
            // Example: a POST with {"a":1} sends "{"a":1}", while a GET with the same body sends
            // "" and the JSON is not transmitted.
            if (currentBody == null || httpMethod() == Request.Method.GET || httpMethod() == Request.Method.DELETE) {
                useableBody = "";
            } else {
                if (currentBody instanceof JSONObject == false) {
                    // it's not JSONObject so assume it's a JSONArray
                    useableBody = currentBody.toString();
                } else {
                    useableBody = JSONObjectInstrumentation.toString((JSONObject) currentBody);
                }
            }
            return useableBody;
        }

        /**
         * Wait until response is returned (or received response error) and then return results or errors.
         *
         * @return Result of HTTP request as either {@link JsonHttpResult} or {@link ErrorHttpResult}
         */
        @NonNull
        @Override
        public HttpResult waitForResponse() {
            RequestFuture<HttpResult> futureRequest = RequestFuture.newFuture();
            HttpResult result;
            // The future serves as both listener and error listener, so it completes with the
            // parsed result or fails with the VolleyError wrapped in an ExecutionException.
            addRequest(futureRequest, futureRequest);
            try {
                // Blocks the calling thread for up to 8001 ms, one millisecond beyond the
                // request's own 8000 ms timeout. Volley delivers results on the main thread by
                // default, so calling this on the main thread would block that delivery until the
                // wait runs out.
                result = futureRequest.get(8001L, TimeUnit.MILLISECONDS);

                if (result == null) {
                    //exception processing the response
                    HubError hubError = new HubError();
                    hubError.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
                    // Status 0 marks that no HTTP status is available in this case.
                    result = new ErrorHttpResult(hubError, 0);
                }
            } catch (TimeoutException e) {
                // the request did not complete within the wait time
                TimeoutError volleyError = new TimeoutError();
                volleyError.initCause(e);
                result = processVolleyError(volleyError);
            } catch (InterruptedException | ExecutionException e) {
                Throwable potentialCause;
                Throwable current = e;
                //since this is propagated from Future, let's 'unwrap' and log the expected class here
                while (current.getCause() != null && !(current instanceof VolleyError)) {
                    current = current.getCause();
                }
                potentialCause = current;
                VolleyError volleyError;
                if (potentialCause instanceof VolleyError) {
                    volleyError = (VolleyError) potentialCause;
                } else {
                    volleyError = new VolleyError(e);
                }
                result = processVolleyError(volleyError);
            }
            return result;
        }

        @NonNull
        private ErrorHttpResult processVolleyError(@NonNull VolleyError error) {
            HubError hubError = new HubError();
            String potentialErrorMessage = null;
            int statusCode;
            // With a network response, its status, headers and body text are used. Without one
            // there is no HTTP status, so 500 stands in as the status code below.
            if (error.networkResponse != null) {
                statusCode = error.networkResponse.statusCode;
                HttpHeaders headers = new HttpHeaders();
                headers.setAll(error.networkResponse.headers);
                hubError.setHeaders(headers);

                // grab any text from the error
                if (error.networkResponse.data != null) {
                    // convert Response data to String with the platform default charset
                    potentialErrorMessage = new String(error.networkResponse.data);
                }
            } else {
                statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }

            HubError.HubErrorCode errorCode;
            // Checks run in order: timeout, then no connection, then 401, then the status switch.
            // A timeout therefore wins even when a response is attached.
            if (error.getCause() instanceof TimeoutException || error instanceof TimeoutError) {
                errorCode = HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT;
            } else if (error instanceof NoConnectionError) {
                errorCode = HubError.HubErrorCode.DEVICE_OFFLINE;
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                errorCode = HubError.HubErrorCode.UNAUTHORIZED_REQUEST;
                // The unauthorized broadcast goes out only when access-token expiration is on, the
                // secure login flow is off and a user is authenticated; the error result is
                // returned either way.
                if (ApplicationSettings.isFeatureEnabled("access_token_expiration")
                        && !ApplicationSettings.isFeatureEnabled("secure_login_flow")
                        && AuthenticationHelper.isAuthenticated()) {
                    // Notify the app that the user is not authenticated
                    Intent userUnauthorizedIntent = new Intent("com.pelnenix.userUnauthorized");
                    LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(userUnauthorizedIntent);
                }
            } else {
                // Example: 408 gives NETWORK_REQUEST_TIMEOUT, 504 gives GATEWAY_TIMEOUT and 404
                // gives ITEM_NOT_FOUND. Anything else, including the 500 used when there is no
                // response, gives ERROR_PROCESSING_ITEM.
                switch (statusCode) {
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        errorCode = HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT;
                        break;
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        errorCode = HubError.HubErrorCode.GATEWAY_TIMEOUT;
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        errorCode = HubError.HubErrorCode.ITEM_NOT_FOUND;
                        break;
                    default:
                        errorCode = HubError.HubErrorCode.ERROR_PROCESSING_ITEM;
                        break;
                }
            }

            hubError.setStatusCode(errorCode);
            // A non-empty response body is preferred as the message; otherwise the exception's
            // localized message, which may be null, is used.
            if (TextUtils.isEmpty(potentialErrorMessage)) {
                hubError.setHubErrorMessage(error.getLocalizedMessage());
            } else {
                hubError.setHubErrorMessage(potentialErrorMessage);
            }
            hubError.setException(error);
            // The returned status is the raw HTTP one, or 500, and is kept separate from the
            // mapped error code.
            return new ErrorHttpResult(hubError, statusCode);
        }

        @Override
        public void dispatch(@Nullable Class<? extends HttpDispatch.Callback> callbackClass) {
            Class<? extends HttpDispatch.Callback> finalCallbackClass = callbackClass;
            // A null callback class is replaced with the base Callback interface class before it
            // reaches the handlers.
            if (finalCallbackClass == null) {
                finalCallbackClass = HttpDispatch.Callback.class;
            }

            final HttpRequest thisRequest = this;
            final Class<? extends HttpDispatch.Callback> constrainedClass = finalCallbackClass;
            // The success cast holds because VolleyRequest only ever produces a JsonHttpResult.
            // Both listeners run where Volley delivers results, which is the main thread by
            // default.
            addRequest(
                    httpResult -> thisRequest.handleSuccess(constrainedClass, (JsonHttpResult) httpResult),
                    volleyError -> thisRequest.handleError(constrainedClass, processVolleyError(volleyError)));
        }
    }

    /**
     * JsonRequest subclass whose headers start from the standard set and whose priority can be set
     * per request.
     */
    private static class VolleyRequest extends JsonRequest<HttpResult> {
        private Map<String, String> headers;
        private Request.Priority priority;

        public VolleyRequest(
                int method,
                String url,
                String requestBody,
                Response.Listener<HttpResult> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
            headers = NetworkQueue.insertStandardHeaders(null);
        }

        public void addHeaders(Map<String, String> headers) {
            if (this.headers == null) {
                this.headers = new HashMap<>(headers);
            } else {
                this.headers.putAll(headers);
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setPriority(Request.Priority newPriority) {
            priority = newPriority;
        }

        public Request.Priority getPriority() {
            // With no priority set, this falls back to the base Request default, so only requests
            // marked high priority move ahead of others.
            Request.Priority thePriority = priority;
            if (thePriority == null) {
                thePriority = super.getPriority();
            }
            return thePriority;
        }

        protected Response<HttpResult> parseNetworkResponse(NetworkResponse response) {

            // Fall back to "UTF-8" as the charset for JSON responses
            NetworkResponse modifedResponse = NetworkQueue.modifyCharsetWithUtf8Fallback(response);

            try {
                // convert Response data to String with UTF-8 as default Charset
                String responseBody = new String(
                        modifedResponse.data,
                        HttpHeaderParser.parseCharset(modifedResponse.headers));

                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAll(modifedResponse.headers);

                // a top-level JSON array is wrapped in an object under the "array" key
                JSONObject jsonObject = null;
                // Example: the body "[1,2]" yields {"array":[1,2]}. An empty body, or a top-level
                // string or number, leaves jsonObject null, and the result is still a success.
                if (!TextUtils.isEmpty(responseBody)) {
                    Object newObject = new JSONTokener(responseBody).nextValue();
                    if (newObject instanceof JSONObject) {
                        jsonObject = (JSONObject) newObject;
                    } else if (newObject instanceof JSONArray) {
                        jsonObject = new JSONObject();
                        jsonObject.put("array", newObject);
                    }
                }
                return Response.success(new JsonHttpResult(jsonObject, modifedResponse.statusCode), HttpHeaderParser.parseCacheHeaders(modifedResponse));
            } catch (JSONException | UnsupportedEncodingException e) {
                // Malformed JSON or an unknown charset fails the request with a ParseError. That
                // error reaches the error listener and then processVolleyError.
                return Response.error(new ParseError(e));
            }
        }
    }
}

/*
 * Builds Volley requests whose success and error listeners forward results to an
 * HttpClientResultCallback, turning Volley errors into HubError status codes. The request carries
 * the body as a JSON string; the caller adds headers, sets policies and enqueues it.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.global.service.HubError;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONObject;

@Instrumented
public class CallbackRequestFactory {

    /**
     * Factory method for generating a {@link NetworkQueue.CallbackRequest} that will call {@code delegate} upon reception
     * or failure of a response.
     *
     * @param httpMethod The HTTP method.
     * @param url        The request url.
     * @param delegate   The UI thread callback.
     * @param body       The optional JSON request body.
     * @return A new request that can be added to network queue.
     */
    public static NetworkQueue.CallbackRequest createRequest(int httpMethod, String url,
                                                           final HttpClientResultCallback delegate,
                                                           JSONObject body) {

        Response.Listener<CallbackResponse> responseListener = new Response.Listener<CallbackResponse>() {
            @Override
            public void onResponse(CallbackResponse response) {

                // With no delegate or no parsed response the result is silently dropped and no
                // callback is made.
                if (delegate == null || response == null) {
                    return;
                }

                delegate.didFinishRequest(response.statusCode, response.headers, response.result);
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a delegate, errors are ignored as well.
                if (delegate == null)
                    return;

                HubError hubError = new HubError();
                // The server sent a response: its headers and the error message are copied, and
                // the status maps 403 to ERROR_PROCESSING_ITEM, 401 to UNAUTHORIZED_REQUEST and
                // any other code, such as 500, to GENERIC_EXCEPTION.
                if (error != null && error.networkResponse != null) {

                    HttpHeaders headers = new HttpHeaders();
                    headers.setAll(error.networkResponse.headers);

                    hubError.setHeaders(headers);
                    hubError.setHubErrorMessage(error.getMessage());
                    if (403 == error.networkResponse.statusCode)
                        hubError.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
                    else if (401 == error.networkResponse.statusCode)
                        hubError.setStatusCode(HubError.HubErrorCode.UNAUTHORIZED_REQUEST);
                    else
                        hubError.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);

                    delegate.didFinishWithError(hubError);
                } else {
                    // No response reached the client: NoConnectionError maps to DEVICE_OFFLINE and
                    // any other failure to GENERIC_EXCEPTION, both with the fixed message below.
                    if (error instanceof NoConnectionError)
                        hubError.setStatusCode(HubError.HubErrorCode.DEVICE_OFFLINE);
                    else
                        hubError.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);

                    hubError.setHubErrorMessage("Unknown error");
                    delegate.didFinishWithError(hubError);
                }
            }
        };



        // A null body is passed as a null string, so no body is sent.
        return new NetworkQueue.CallbackRequest(httpMethod, url, body!=null?body.toString():null, responseListener, errorListener);
    }

}

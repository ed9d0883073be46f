package com.pelnenix.bearing.net.httpclient;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An HTTP request made by {@link CompassHttpClient}. It is either sent with {@link #dispatch(Class)}, which
 * reports to a {@link HttpDispatch.Callback} instantiated from its class, or with the blocking
 * {@link #waitForResponse()}. A request made {@link #retryable(String)} is cached in the event's
 * {@code http_retry} table when it fails in a way its callback wants retried (e.g. offline); the
 * {@link HttpRetryTask} sends it again later.
 */
public abstract class HttpRequest extends HttpDispatch implements HttpRequestDetails {

    private static final String TAG = HttpRequest.class.getSimpleName();

    private final int method;
    @NonNull
    private final String url;
    @NonNull
    private final Map<String, String> headers;
    @Nullable
    private final JSONObject body;
    @Nullable
    private final JSONObject context;
    private boolean highPriority;
    @Nullable
    private String retryEventOid;

    /**
     * @param method  A {@code com.android.volley.Request.Method} constant.
     * @param url     The complete URL.
     * @param headers Headers to send; copied.
     * @param body    The JSON body, or null.
     * @param context Data kept with the request for its callback (not sent), or null.
     */
    protected HttpRequest(int method, @NonNull String url, @Nullable Map<String, String> headers,
                          @Nullable JSONObject body, @Nullable JSONObject context) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? new HashMap<>() : new HashMap<>(headers);
        this.body = body;
        this.context = context;
    }

    @NonNull
    @Override
    public String url() {
        return url;
    }

    @Override
    public int httpMethod() {
        return method;
    }

    @Nullable
    @Override
    public JSONObject body() {
        return body;
    }

    @Nullable
    @Override
    public JSONObject context() {
        return context;
    }

    /**
     * @return the request's headers; changes made to the map before the request is sent are sent with it
     */
    @NonNull
    public Map<String, String> headers() {
        return headers;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    /**
     * Sends this request ahead of the queued ones.
     */
    public void setHighPriority() {
        highPriority = true;
    }

    /**
     * Sends the request and blocks until it completes.
     *
     * @return a {@link JsonHttpResult} or an {@link ErrorHttpResult}
     */
    @NonNull
    @WorkerThread
    public abstract HttpResult waitForResponse();

    /**
     * Makes the request retryable: when it fails and its callback's
     * {@link HttpDispatch.Callback#shouldRetry shouldRetry} agrees, it is stored for the event and sent again
     * later (the callback then gets {@code onError(..., willRetry = true)} now and its result on the retry).
     *
     * @param eventOid The event whose retry table keeps the request; null leaves the request not retryable.
     * @return this request, to be dispatched
     */
    @NonNull
    public <T> HttpDispatch retryable(@Nullable String eventOid) {
        retryEventOid = eventOid;
        return this;
    }

    protected void handleSuccess(@NonNull Class<? extends Callback> callbackClass, @NonNull JsonHttpResult result) {
        Callback callback = instantiate(callbackClass);
        if (callback != null) {
            try {
                callback.onComplete(this, result, false);
            } catch (Exception e) {
                CCLogger.error(TAG, "handleSuccess", "Crash in network response handler", e);
            }
        }
    }

    protected void handleError(@NonNull Class<? extends Callback> callbackClass, @NonNull ErrorHttpResult result) {
        Callback callback = instantiate(callbackClass);
        if (callback == null) {
            return;
        }
        final String eventOid = retryEventOid;
        boolean willRetry = false;
        try {
            willRetry = eventOid != null && callback.shouldRetry(this, result);
            if (willRetry) {
                final Context appContext = ApplicationDelegate.getContext();
                final HttpRequest request = this;
                // the retry table is written through a content provider: not on the main thread
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() ->
                        CachedHttpRetry.cacheRequest(appContext, eventOid, request, callbackClass));
            }
            callback.onError(this, result, willRetry);
        } catch (Exception e) {
            CCLogger.error(TAG, "handleError", "Crash in network error handler (willRetry=" + willRetry + ")", e);
        }
    }

    @Nullable
    private static Callback instantiate(@NonNull Class<? extends Callback> callbackClass) {
        return getCallbackFromName(callbackClass.getName());
    }
}

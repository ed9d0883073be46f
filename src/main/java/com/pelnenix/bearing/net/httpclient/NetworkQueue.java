/*
 * Owns one process-wide Volley RequestQueue, backed by a 1 MiB disk cache under the app cache
 * directory and an OkHttp-based network stack, plus an ImageLoader with a small in-memory bitmap
 * cache. getInstance creates and starts the queue lazily on first use, so the application context
 * from ApplicationDelegate must already be available by then. Each nested request type fills its
 * header map once, at construction, from insertStandardHeaders. The text-based ones pass the
 * response through modifyCharsetWithUtf8Fallback before Volley decodes it, so a response with no
 * charset is read as UTF-8 instead of Volley's ISO-8859-1 default.
 */
package com.pelnenix.bearing.net.httpclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is a singleton to manage all Network Requests
 */
public class NetworkQueue {

    @SuppressWarnings("unused")
    private static final String TAG = NetworkQueue.class.getSimpleName();

    /**
     * Initialize the Singleton instance
     */
    private static NetworkQueue mInstance;
    /**
     * Initialize the {@link RequestQueue}
     */
    private RequestQueue requestQueue;
    /**
     * Initialize the {@link ImageLoader}, image cache for graphic assets
     */
    private ImageLoader imageLoader;

    private NetworkQueue() {
        Context context = ApplicationDelegate.getContext();
        // Cache files live in an "http" subfolder of the app cache directory, and DiskBasedCache
        // evicts entries once the total passes 1 048 576 bytes.
        File rootCache = new File(context.getCacheDir().getAbsolutePath() + "/http");
        // DEFAULT_CACHE_SIZE = 1048576; // Default maximum disk usage in bytes.
        DiskBasedCache diskBasedCache = new DiskBasedCache(rootCache, 1024 * 1024);
        BasicNetwork network = new BasicNetwork(new OkHttpStack());
        requestQueue = new RequestQueue(diskBasedCache, network);
        // start() launches the cache and network dispatcher threads; without it, added requests
        // would never run.
        requestQueue.start();

        // Create a new {@link ImageLoader} with the desired {@link ImageLoader.ImageCache}
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts each entry as 1, so this holds at most 20 bitmaps,
            // keyed by the cache key that ImageLoader passes in as url.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Instantiate (if necessary) and get the singleton {@link NetworkQueue} instance
     */
    public static synchronized NetworkQueue getInstance() {
        // Only the first call builds the instance, which also starts the queue; every later call
        // returns that same object.
        if (mInstance == null) {
            synchronized (NetworkQueue.class) {
                if (mInstance == null) {
                    mInstance = new NetworkQueue();
                }
            }
        }

        return mInstance;
    }

    /**
     * Get the {@link RequestQueue} for this application.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Insert common headers for all network requests
     * @param headers existing headers to add to. Can be null
     */
    @NonNull
    static Map<String, String> insertStandardHeaders(@Nullable Map<String, String> headers) {
        // A null map, or any empty one, is replaced by a fresh HashMap, so an immutable empty map
        // such as Collections.emptyMap() is never written to. A non-empty map is filled in place
        // and returned.
        if (headers == null || headers.equals(Collections.EMPTY_MAP)) {
            headers = new HashMap<>();
        }
        // These put calls overwrite any entries with the same name that the caller's map already
        // holds.
        headers.put("User-Agent", WebServiceClientHelper.getInstance().userAgent());
        headers.put("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
        headers.put("Access-Token", User.getInstance().getAccessToken());

        // Udid is sent only when the helper returns one; otherwise the header is left out rather
        // than sent empty.
        String udid = WebServiceClientHelper.getInstance().getDeviceUdid();
        if (udid != null) {
            headers.put("Udid", udid);
        }

        return headers;
    }

    /**
     * Add a new {@link Request} to the default {@link RequestQueue}
     *
     * @param req {@link Request} to execute
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Changes {@link NetworkResponse} charset from ISO-8859-1 to UTF-8
     *
     * @param networkResponse the network info to modify
     * @return a modified {@link NetworkResponse}
     */
    static NetworkResponse modifyCharsetWithUtf8Fallback(@NonNull NetworkResponse networkResponse) {
        // Volley header maps may carry either spelling, so the canonical name is tried first and
        // then the all-lower-case one.
        String contentTypeHeader = networkResponse.headers.get("Content-Type");
        if (TextUtils.isEmpty(contentTypeHeader)) {
            contentTypeHeader = networkResponse.headers.get("Content-Type".toLowerCase(Locale.ROOT));
        }

        // Example: "text/html; charset=ISO-8859-1" becomes "text/html; charset=utf-8", and
        // "application/json" becomes "application/json; charset=utf-8". Any other declared charset
        // is kept, though the whole value is lower-cased. With no Content-Type header at all, the
        // response passes through unchanged.
        if (!TextUtils.isEmpty(contentTypeHeader)) {
            contentTypeHeader = contentTypeHeader.toLowerCase(Locale.ROOT);
            String newContentTypeHeader;
            if (contentTypeHeader.contains("charset")) {
                newContentTypeHeader = contentTypeHeader.replace(
                        "ISO-8859-1".toLowerCase(Locale.ROOT),
                        "UTF-8".toLowerCase(Locale.ROOT));
            } else {
                newContentTypeHeader = contentTypeHeader + "; " + "charset" + "=" +
                        "UTF-8".toLowerCase(Locale.ROOT);
            }
            // Writes into the response's own header map, so the caller's NetworkResponse is
            // changed and the same object is returned.
            networkResponse.headers.put("Content-Type", newContentTypeHeader);
        }

        return networkResponse;
    }

    /**
     * JSON-bodied request whose result holds the status code, the headers and the raw body text
     * rather than parsed JSON.
     */
    public static class CallbackRequest extends JsonRequest<CallbackResponse> {

        private Map<String, String> headers;

        CallbackRequest(int method, String url, String requestBody, Response.Listener<CallbackResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
            // Starts from the standard header set. addDefaultHeaders then adds Accept,
            // Cache-Control and Accept-Language, and rewrites the shared keys with the same
            // values.
            headers = NetworkQueue.insertStandardHeaders(null);
            addDefaultHeaders();
        }

        private void addDefaultHeaders() {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("User-Agent", WebServiceClientHelper.getInstance().userAgent());
            String udid = WebServiceClientHelper.getInstance().getDeviceUdid();
            if (udid != null) {
                headers.put("Udid", udid);
            }
            headers.put("Accept", "application/json");
            headers.put("Cache-Control", "no-cache");
            headers.put("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
            headers.put("Access-Token", User.getInstance().getAccessToken());

            Locale locale = Locale.getDefault();
            if (locale != null) {
                // Locale.toString gives forms like "en_US"; swapping underscores for hyphens
                // yields "en-US" for the header.
                String langcode = locale.toString();
                if (langcode != null) {
                    langcode = langcode.replaceAll("_", "-");
                    headers.put("Accept-Language", langcode);
                }
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        /**
         * Merged after the defaults, so a caller's value replaces any standard header with the
         * same name.
         */
        public void addAllHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
        }

        @Override
        protected Response<CallbackResponse> parseNetworkResponse(NetworkResponse response) {

            // Fall back to "UTF-8" as the charset for JSON responses
            NetworkResponse modifedResponse = modifyCharsetWithUtf8Fallback(response);

            try {
                // convert Response data to String with UTF-8 as default Charset
                String responseBody = new String(
                        modifedResponse.data,
                        HttpHeaderParser.parseCharset(modifedResponse.headers));

                // Pass along status code, headers and body to the CallbackResponse

                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAll(modifedResponse.headers);

                return Response.success(
                        new CallbackResponse(
                                modifedResponse.statusCode,
                                httpHeaders,
                                responseBody),
                        HttpHeaderParser.parseCacheHeaders(modifedResponse));
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name makes the String constructor throw, and the request then
                // fails with a ParseError delivered to the error listener.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Plain-text request that sends the standard headers and applies the UTF-8 charset fallback
     * before StringRequest decodes the body.
     */
    public static class CCStringRequest extends StringRequest {

        private Map<String, String> headers;

        public CCStringRequest(int method, String url, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            headers = NetworkQueue.insertStandardHeaders(null);
        }
        public CCStringRequest(String url, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
            headers = NetworkQueue.insertStandardHeaders(null);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            NetworkResponse modifiedResponse = NetworkQueue.modifyCharsetWithUtf8Fallback(response);
            return super.parseNetworkResponse(modifiedResponse);
        }
    }

    public static class CCJsonObjectRequest extends JsonObjectRequest {

        private Map<String, String> headers;

        public CCJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
            headers = NetworkQueue.insertStandardHeaders(null);
        }

        public CCJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                   @Nullable Response.ErrorListener errorListener) {
            super(url, jsonRequest, listener, errorListener);
            // headers is still null when this runs, so this also builds a new map, just as the
            // other constructor does.
            headers = NetworkQueue.insertStandardHeaders(headers);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        /**
         * addHeader and addAllHeaders write into the map that getHeaders returns, so they only
         * take effect if called before Volley reads the headers to send the request.
         */
        public void addHeader(String key, String value) {
            headers.put(key, value);
        }

        public void addAllHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            NetworkResponse modifiedResponse = NetworkQueue.modifyCharsetWithUtf8Fallback(response);
            return super.parseNetworkResponse(modifiedResponse);
        }
    }


    /**
     * Always a GET. The body bytes are handed over as they are, with no charset handling, and the
     * response may be cached according to the server's cache headers.
     */
    public static class CCBinaryRequest extends com.android.volley.Request<byte[]> {

        private Response.Listener<byte[]> listener;
        private Map<String, String> headers;

        public CCBinaryRequest(String url, Response.Listener<byte[]> listener, @Nullable Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.listener = listener;
            headers = NetworkQueue.insertStandardHeaders(null);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            // callback to listener
            listener.onResponse(response);
        }
    }

}

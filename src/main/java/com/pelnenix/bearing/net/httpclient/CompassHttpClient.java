package com.pelnenix.bearing.net.httpclient;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.net.response.Result;
import com.pelnenix.net.response.ResultException;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTTP client wrapper abstracting the actual implementation used.<br/>
 * <br/>
 * The <code>.synchronousGet(...)</code>, <code>.synchronousPost(...)</code>,
 * <code>.synchronousPut(...)</code> and <code>.synchronousDelete(...)</code> methods block until the
 * request completes and return a {@link CompassHttpResult} with either data or an error.
 */
@Instrumented
@SuppressWarnings("WeakerAccess")
public class CompassHttpClient {
   private static final String TAG = "CompassHttpClient";
   /**
    * Applied in milliseconds as the connect and read timeout of both uploads; upload() also uses
    * it as the write timeout.
    */
   private static final long UPLOAD_TIMEOUT = 15_000; // 15 seconds
   private static CompassHttpClient instance;
   /**
    * The header-taking constructor copies its headers into both clients; for the sync client they
    * overwrite, key by key, the defaults set in its own constructor.
    */
   private final CompassSyncVolleyClient syncHttpClient = new CompassSyncVolleyClient();
   private final CompassAsyncVolleyClient compassAsyncVolleyClient = new CompassAsyncVolleyClient();
   private final CompassHttpRequestFactory requestFactory = new VolleyHttpRequestFactory();

   protected CompassHttpClient() {
   }

   /**
    * Only getFirst(key) of each header is copied, so each client gets one value per header name.
    */
   public CompassHttpClient(@Nullable HttpHeaders headers) {
      this();
      if (headers != null) {
         for (String key : headers.keySet()) {
            compassAsyncVolleyClient.addHeader(key, headers.getFirst(key));
            syncHttpClient.headers.put(key, headers.getFirst(key));
         }
      }
   }

   /**
    * Getter for singleton instance of CompassHttpClient
    *
    * @return CompassHttpClient
    */
   public static CompassHttpClient getInstance() {
      // Double-checked lazy creation: the lock is taken only while no instance exists yet.
      if (instance == null) {
         synchronized (CompassHttpClient.class) {
            if (instance == null) {
               instance = new CompassHttpClient();
            }
         }
      }
      return instance;
   }

   /**
    * The next getInstance() builds a new instance, and its sync client reads the user agent and
    * default locale again at that time.
    */
   public static void reinitialize() {
      instance = null;
   }

   /**
    * GET and DELETE move data into the query string (see convertDataToParams) and still hand data
    * to the factory; PUT, POST and PATCH keep the URL as given.
    */
   @NonNull
   public HttpRequest get(@NonNull String url, @Nullable JSONObject data, @Nullable JSONObject context) {
      return requestFactory.createRequest(com.android.volley.Request.Method.GET, convertDataToParams(url, data), data, context);
   }

   @NonNull
   public HttpRequest put(@NonNull String url, @Nullable JSONObject data, @Nullable JSONObject context) {
      return requestFactory.createRequest(com.android.volley.Request.Method.PUT, url, data, context);
   }

   @NonNull
   public HttpRequest post(@NonNull String url, @Nullable JSONObject data, @Nullable JSONObject context) {
      return requestFactory.createRequest(com.android.volley.Request.Method.POST, url, data, context);
   }

   @NonNull
   public HttpRequest delete(@NonNull String url, @Nullable JSONObject data, @Nullable JSONObject context) {
      return requestFactory.createRequest(com.android.volley.Request.Method.DELETE, convertDataToParams(url, data), data, context);
   }

   @NonNull
   public HttpRequest patch(@NonNull String url, @Nullable JSONObject data, @Nullable JSONObject context) {
      return requestFactory.createRequest(com.android.volley.Request.Method.PATCH, url, data, context);
   }

   /**
    * Convenience method for passing parameters as a {@link JSONObject} payload.
    * Converts the values in the {@link JSONObject} into query parameters appended to the request URL.
    * @param url url with any existing query params
    * @param arguments JSONObject representing any query params that must be added to the endpoint's
    *                  URL
    * @return hopefully correctly url encoded request URL
    */
   @NonNull
   private String convertDataToParams(@NonNull String url, @Nullable JSONObject arguments) {
      // Null or empty arguments return the URL unchanged. String values add one parameter each. A
      // JSONArray adds the key once per element, e.g. {"id":["1","2"]} gives id=1&id=2. Any other
      // value type is logged and skipped, and the remaining keys are still added.
      if (arguments != null && arguments.length() > 0) {
         CompassUriBuilder uriBuilder = new CompassUriBuilder(url);
         // names() is non-null here because length() > 0 was checked above.
         JSONArray keys = arguments.names();
         for (int i = 0; i < keys.length(); i++) {
            try {
               String key = keys.getString(i);
               Object value = arguments.get(key);
               if (value instanceof JSONArray) {
                  String valueString;
                  JSONArray jsonArray = (JSONArray) value;
                  for (int arrayIndex = 0; arrayIndex < jsonArray.length(); arrayIndex++) {
                     valueString = jsonArray.getString(arrayIndex);
                     uriBuilder.appendQueryParameter(key, valueString);
                  }
               } else if (value instanceof String) {
                  uriBuilder.appendQueryParameter(key, (String) value);
               } else {
                  throw new JSONException("Unexpected param " + value);
               }
            } catch (JSONException e) {
               CCLogger.error(TAG, "delete", "Error formatting data as query params", e);
            }

         }
         return uriBuilder.toString();
      }
      return url;
   }

   /**
    * Performs a HTTP GET request, blocking until the request completes, and returns a result with
    * either successful data or an error.
    * <p>
    * <b>NOTE:</b> This method will block the calling thread while it executes and must not be called
    * from the UI thread.
    *
    * @param url
    * @return A CompassHttpResult instance
    */
   @Deprecated
   @WorkerThread
   public CompassHttpResult synchronousGet(String url) {
      if (syncHttpClient == null) {
         CCLogger.warn(TAG, "synchronousGet", "synchronous client not initialized");
         return null;
      }

      return syncHttpClient.getWithResult(url);
   }

   /**
    * Performs a HTTP PUT request with data, blocking until the request completes, and returns a
    * result with either successful data or an error.
    * <p>
    * <b>NOTE:</b> This method will block the calling thread while it executes and must not be called
    * from the UI thread.
    *
    * @param url
    * @param postData
    * @return A CompassHttpResult instance
    */
   @Deprecated
   @WorkerThread
   public CompassHttpResult synchronousPut(String url, JSONObject postData) {
      if (syncHttpClient == null) {
         CCLogger.warn(TAG, "synchronousPut", "synchronous client not initialized");
         return null;
      }

      return syncHttpClient.putWithResult(url, postData);
   }

   /**
    * Performs a HTTP POST request with data, blocking until the request completes, and returns a
    * result with either successful data or an error.
    * <p>
    * <b>NOTE:</b> This method will block the calling thread while it executes and must not be called
    * from the UI thread.
    *
    * @param url
    * @param postData
    * @return A CompassHttpResult instance
    */
   @Deprecated
   @WorkerThread
   public CompassHttpResult synchronousPost(String url, JSONObject postData) {
      if (syncHttpClient == null) {
         CCLogger.warn(TAG, "synchronousPost", "synchronous client not initialized");
         return null;
      }

      return syncHttpClient.postWithResult(url, postData);
   }

   /**
    * Performs a HTTP DELETE request with data, blocking until the request completes, and returns a
    * result with either successful data or an error.
    * <p>
    * <b>NOTE:</b> This method will block the calling thread while it executes and must not be called
    * from the UI thread.
    *
    * @param url
    * @param postData
    * @return A CompassHttpResult instance
    */
   @Deprecated
   @WorkerThread
   public CompassHttpResult synchronousDelete(String url, JSONObject postData) {
      if (syncHttpClient == null) {
         CCLogger.warn(TAG, "synchronousGet", "synchronous client not initialized");
         return null;
      }

      return syncHttpClient.deleteWithResult(url, postData);
   }

   /**
    * Performs an HTTP GET request using the passed in url.
    *
    * @param url
    * @param callback
    */
   @SuppressWarnings("unchecked")
   @Deprecated
   public void get(final String url, final HttpClientResultCallback callback) {
      // Only a failure thrown while queueing lands here; it is reported synchronously through the
      // callback, mapped by parseError.
      try {
         compassAsyncVolleyClient.get(url, callback);
      } catch (final Exception e) {
         CCLogger.error(TAG, "get",
               String.format("Error making HTTP GET request. url = %s, callback = %s. Error message = %s",
                     url, callback, e.getLocalizedMessage()), e);
         callback.didFinishWithError(parseError(e));
      }
   }

   /**
    * Performs an HTTP POST request, with the <code>postData</code>, using the passed in url.
    *
    * @param url
    * @param postData
    * @param callback
    */
   @SuppressWarnings("unchecked")
   @Deprecated
   public void post(final String url, final JSONObject postData, @NonNull final HttpClientResultCallback callback) {
      try {
         compassAsyncVolleyClient.post(url, postData, callback);
      } catch (final Exception e) {
         CCLogger.error(TAG, "post",
               String.format("Error url = %s, postData = %s, callback = %s. Error message = %s",
                     url, postData, callback, e.getLocalizedMessage()), e);
         callback.didFinishWithError(parseError(e));
      }
   }

   /**
    * Performs an HTTP PUT request, with the <code>putData</code>, using the passed in url.
    *
    * @param url
    * @param putData
    * @param callback
    */
   @SuppressWarnings("unchecked")
   @Deprecated
   public void put(final String url, final JSONObject putData, @NonNull final HttpClientResultCallback callback) {
      try {
         compassAsyncVolleyClient.put(url, putData, callback);
      } catch (final Exception e) {
         CCLogger.error(TAG, "put",
               String.format("Error url = %s, putData = %s, callback = %s. Error message = %s",
                     url, putData, callback, e.getLocalizedMessage()), e);
         callback.didFinishWithError(parseError(e));
      }
   }

   /**
    * Posts imageData as a multipart form without blocking; the outcome reaches callback from
    * OkHttp's worker thread, not the UI thread.
    */
   public void uploadJpeg(String serviceUrl, final byte[] imageData, JSONObject urlData,
                          final HttpClientResultCallback callback) {

      final MediaType mediaType = MediaType.parse("application/octet-stream");
      // With urlData.params present, every field in it becomes a form part and the image goes as
      // part "file", named by params.key (empty if absent). Without it, the image goes as part
      // "data" named profile.png.
      JSONObject parameters = null;
      String fileKeyFormName = "file";
      if (urlData != null) {
         parameters = urlData.optJSONObject("params");
      }
      if (parameters == null) {
         fileKeyFormName = "data";
      }
      MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);

      if (parameters != null) {
         Iterator<String> keys = parameters.keys();
         while (keys.hasNext()) {
            String key = keys.next();
            // A field that fails getString or addFormDataPart is left out; the other fields are
            // still sent.
            try {
               String value = parameters.getString(key);
               multipartBuilder.addFormDataPart(key, value);
            } catch (JSONException | IllegalArgumentException e) {
               //do nothing
            }
         }
      }

      if (parameters != null) {
         multipartBuilder.addFormDataPart(fileKeyFormName, parameters.optString("key"),
               RequestBody.create(mediaType, imageData));
      } else {
         multipartBuilder.addFormDataPart(fileKeyFormName, "profile.png", RequestBody.create(mediaType, imageData));
      }

      RequestBody requestBody = multipartBuilder.build();

      Request.Builder requestBuilder = new Request.Builder()
            .url(serviceUrl)
            .post(requestBody)
            .addHeader("Accept-Encoding", "gzip")
            .addHeader("User-Agent", WebServiceClientHelper.getInstance().userAgent())
            .addHeader("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
      // the user the upload is for, as the hub's other requests name it
      if (!TextUtils.isEmpty(User.getInstance().getAccessToken())) {
         requestBuilder.addHeader("Access-Token", User.getInstance().getAccessToken());
      }
      // Building the request and the call through OkHttp2Instrumentation lets the New Relic agent
      // track this upload.
      Request buildRequest;
      if (!(requestBuilder instanceof Request.Builder)) {
         buildRequest = requestBuilder.build();
      } else {
         buildRequest = OkHttp2Instrumentation.build((Request.Builder) requestBuilder);
      }

      // A fresh client per upload keeps the 15 s limits off other clients; unlike upload(), no
      // write timeout is set here.
      OkHttpClient httpClient = new OkHttpClient();
      httpClient.setConnectTimeout(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS);
      httpClient.setReadTimeout(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS);
      Call call;
      if (!(httpClient instanceof OkHttpClient)) {
         call = httpClient.newCall(buildRequest);
      } else {
         call = OkHttp2Instrumentation.newCall((OkHttpClient) httpClient, buildRequest);
      }

      call.enqueue(new Callback() {
         @Override
         public void onFailure(Request request, IOException e) {
            // A timeout maps to IMAGE_UPLOAD_TIMEOUT, which HttpDispatch.Callback.shouldRetry
            // treats as retryable; any other IOException becomes GENERIC_EXCEPTION, which it does
            // not.
            HubError error = new HubError();
            if (e instanceof SocketTimeoutException) {
               error.setStatusCode(HubError.HubErrorCode.IMAGE_UPLOAD_TIMEOUT);
            } else {
               error.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
            }
            error.setHubErrorMessage(e.getLocalizedMessage());
            callback.didFinishWithError(error);
         }

         @Override
         public void onResponse(Response response) throws IOException {
            // Every HTTP status, 4xx and 5xx included, goes to didFinishRequest; only a failure
            // while reading the body goes to didFinishWithError.
            try {
               String responseString;
               if (!(response instanceof Response)) {
                  responseString = response.body().string();
               } else {
                  responseString = OkHttp2Instrumentation.body((Response) response).string();
               }
               Map<String, List<String>> headersMap = response.headers().toMultimap();
               HttpHeaders headers = new HttpHeaders();

               // Keeps only the first value of each header; a header with no values is set to an
               // empty string.
               for (String headerName : headersMap.keySet()) {
                  String headerValue = "";
                  List<String> values = headersMap.get(headerName);
                  if (values != null && values.size() > 0) {
                     headerValue = values.get(0);
                  }
                  headers.set(headerName, headerValue);
               }

               CallbackResponse callbackResponse = new CallbackResponse(response.code(), headers, responseString);
               callback.didFinishRequest(response.code(), headers, callbackResponse);

            } catch (IOException e) {
               HubError error = new HubError();
               error.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
               error.setHubErrorMessage(e.getLocalizedMessage());
               callback.didFinishWithError(error);
            }
         }
      });
   }

   /**
    * Uploads a file to a form target (e.g. a storage service's signed upload form) with a multipart POST:
    * the form's fields, then the file as part {@code file}. Blocks until the request completes.
    *
    * @param target   The URL the form is posted to.
    * @param form     The form fields to send before the file, or null.
    * @param data     The file's content; read to its end.
    * @param fileName The file name sent with the file part; its extension gives the part's content type.
    * @return the status, headers and body of the response, or an error (with its exception) when the upload
    * failed or the server refused it
    */
   @WorkerThread
   @NonNull
   public CompassHttpResult upload(@NonNull String target, @Nullable JSONObject form, @NonNull InputStream data,
                                   @NonNull String fileName) {
      // Created before the try so an error result still carries any headers already copied from a
      // response.
      HttpHeaders headers = new HttpHeaders();
      try {
         // The whole file is buffered in memory before sending, so its size is bounded by the
         // heap. This method does not close data; the caller does.
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         for (int read = data.read(buffer); read != -1; read = data.read(buffer)) {
            bytes.write(buffer, 0, read);
         }

         MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
         // Field values are sent as optString gives them, so numbers or nested objects go as their
         // text form.
         if (form != null) {
            Iterator<String> keys = form.keys();
            while (keys.hasNext()) {
               String key = keys.next();
               multipartBuilder.addFormDataPart(key, form.optString(key));
            }
         }
         // The content type comes from the name, e.g. photo.jpg gives image/jpeg; an unknown
         // extension falls back to application/octet-stream.
         String contentType = URLConnection.guessContentTypeFromName(fileName);
         MediaType mediaType = MediaType.parse(contentType != null ? contentType : "application/octet-stream");
         multipartBuilder.addFormDataPart("file", fileName, RequestBody.create(mediaType, bytes.toByteArray()));

         // Unlike uploadJpeg, this request sends neither Accept-Encoding nor Access-Token.
         Request request = OkHttp2Instrumentation.build(new Request.Builder()
               .url(target)
               .post(multipartBuilder.build())
               .addHeader("User-Agent", WebServiceClientHelper.getInstance().userAgent())
               .addHeader("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE));
         // All three limits are 15 s and belong only to this client.
         OkHttpClient httpClient = new OkHttpClient();
         httpClient.setConnectTimeout(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS);
         httpClient.setReadTimeout(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS);
         httpClient.setWriteTimeout(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS);
         // execute() blocks the calling thread until the response arrives, hence @WorkerThread.
         Response response = OkHttp2Instrumentation.newCall(httpClient, request).execute();

         Map<String, List<String>> headersMap = response.headers().toMultimap();
         for (Map.Entry<String, List<String>> header : headersMap.entrySet()) {
            headers.put(header.getKey(), header.getValue());
         }
         // Reading the body can also throw; the catch below then returns status 0 even though a
         // response arrived.
         String body = OkHttp2Instrumentation.body(response).string();
         Result result;
         // If the declared Content-Type cannot yield a Result, the body is parsed again as
         // text/plain; a failure there goes to the outer catch.
         try {
            result = Result.fromContent(body, response.header("Content-Type"));
         } catch (ResultException e) {
            result = Result.fromContent(body, "text/plain");
         }

         HubError error = null;
         // For a non-2xx status, 401 becomes UNAUTHORIZED_REQUEST and any other status becomes
         // ERROR_PROCESSING_ITEM. The parsed body and the headers are still returned alongside the
         // error.
         if (!response.isSuccessful()) {
            error = new HubError();
            error.setStatusCode(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED
                  ? HubError.HubErrorCode.UNAUTHORIZED_REQUEST : HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
            error.setHubErrorMessage(body);
            error.setHeaders(headers);
            error.setException(new IOException("Upload refused: HTTP " + response.code()));
         }
         return new CompassHttpResult(result, response.code(), error, headers);
      } catch (IOException | ResultException | IllegalArgumentException e) {
         CCLogger.error(TAG, "upload", "Error uploading " + fileName + " to " + target, e);
         // A timeout gets IMAGE_UPLOAD_TIMEOUT so isTimeout() reports it. Other failures go
         // through parseError, e.g. UnknownHostException gives CONNECT_EXCEPTION and
         // ResultException gives GENERIC_EXCEPTION.
         HubError error = e instanceof SocketTimeoutException ? new HubError() : parseError(e);
         if (e instanceof SocketTimeoutException) {
            error.setStatusCode(HubError.HubErrorCode.IMAGE_UPLOAD_TIMEOUT);
         }
         error.setHubErrorMessage(e.getLocalizedMessage());
         error.setException(e);
         // Status 0 marks a failure where no usable response was read.
         return new CompassHttpResult(null, 0, error, headers);
      }
   }

   /**
    * Returns null only for a null throwable. Every IOException, subtypes included, maps to
    * CONNECT_EXCEPTION; anything else maps to GENERIC_EXCEPTION.
    */
   private static HubError parseError(Throwable e) {
      HubError error = null;
      if (e != null) {
         error = new HubError();
         if (e instanceof UnknownHostException) {
            error.setStatusCode(HubError.HubErrorCode.CONNECT_EXCEPTION);
         } else if (e instanceof SocketException) {
            error.setStatusCode(HubError.HubErrorCode.CONNECT_EXCEPTION);
         } else if (e instanceof SocketTimeoutException) {
            error.setStatusCode(HubError.HubErrorCode.CONNECT_EXCEPTION);
         } else if (e instanceof IOException) {
            error.setStatusCode(HubError.HubErrorCode.CONNECT_EXCEPTION);
         } else {
            error.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
         }
      }
      return error;
   }


   public void getFileAsync(String url, Map<String, String> headers, final HttpClientResultCallback<byte[]> callback) {
      compassAsyncVolleyClient.getFile(url, headers, callback);
   }

   /**
    * Goes through the shared instance's factory, creating that instance first if none exists.
    */
   public static HttpRequest recreateRequest(HttpRequestDetails details) {
      return getInstance().requestFactory.createRequest(details);
   }
}

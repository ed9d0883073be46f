/*
 * Dispatches requests with an optional Callback class that decides on retries and receives error
 * and completion notices. Callbacks can be named by class and rebuilt by reflection, so each
 * Callback subclass needs a public no-argument constructor.
 */
package com.pelnenix.bearing.net.httpclient;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.util.CCLogger;

public abstract class HttpDispatch {

   private static final String TAG = "HttpDispatch";

   public abstract void dispatch( @Nullable Class<? extends Callback> callbackClass);

   @Nullable
   static Callback getCallbackFromName(@Nullable String callbackName) {
      if (TextUtils.isEmpty(callbackName)) {
         return null;
      }
      //noinspection TryWithIdenticalCatches
      try {
         Class callbackClass = Class.forName(callbackName);
         Object invoker = callbackClass.newInstance();
         if (invoker instanceof Callback) {
            return (Callback) invoker;
         }
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
         CCLogger.error(TAG, "getCallbackFromName", "Error loading callback " +callbackName, e);
      }
      return null;
   }

   @SuppressWarnings({"WeakerAccess", "unused"})
   public static class Callback  {

      public Callback() {
      }

      // Retries only on connectivity, timeout and unauthorized errors. A result without an error
      // is never retried.
      public boolean shouldRetry(@NonNull HttpRequestDetails details, @NonNull ErrorHttpResult result) {
         HubError error = result.error;
         if (error == null) {
            return false;
         }
         switch (error.getStatusCode()) {
            case DEVICE_OFFLINE:
            case NETWORK_REQUEST_TIMEOUT:
            case CONNECT_EXCEPTION:
            case GATEWAY_TIMEOUT:
            case IMAGE_UPLOAD_TIMEOUT:
            case UNAUTHORIZED_REQUEST:
               return true;
            default:
               return false;
         }
      }

      // The default callback ignores errors and completions; subclasses override these as needed.
      public void onError(@NonNull HttpRequestDetails details, @NonNull ErrorHttpResult result, boolean willRetry) {
      }
      public void onComplete(@NonNull HttpRequestDetails details, @NonNull JsonHttpResult result, boolean wasRetried) {

      }
   }
}

/*
 * Describes a request fully enough to send it again: the URL, the Volley method code, an optional
 * JSON body and an optional context.
 */
package com.pelnenix.bearing.net.httpclient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface HttpRequestDetails {
   @NonNull
   String url();
   int httpMethod();
   @Nullable JSONObject body();
   @Nullable JSONObject context();
}

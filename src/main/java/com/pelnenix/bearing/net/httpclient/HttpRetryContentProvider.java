/*
 * Content provider for the http_retry table, keyed by the oid column. Its table access is
 * inherited from EventBasedContentProvider.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {
   private static final String PROVIDER_NAME = "com.pelnenix.appsrByx6uIp6.httpretry.provider";
   private static final String TABLE_NAME = "http_retry";
   private static final String OID_COLUMN = "oid";

   /**
    * Passes this provider's authority and the httpRetry name, together with the record's oid, to
    * the shared builder.
    */
   public static  Uri.Builder getUri(@NonNull String oid) {
      return  getUri(PROVIDER_NAME, oid, "httpRetry");
   }

   @Override
   public String getTableName() {
      return TABLE_NAME;
   }

   @Override
   public String getOidColumn() {
      return OID_COLUMN;
   }
}

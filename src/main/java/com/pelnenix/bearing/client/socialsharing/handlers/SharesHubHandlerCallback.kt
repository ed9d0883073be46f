/*
 * Turns the dispatch result of a share post into SocialPostCallback calls, passing on the hadPhoto
 * flag stored in the request context, or false when there is no context.
 */
package com.pelnenix.bearing.client.socialsharing.handlers

import com.pelnenix.bearing.client.socialsharing.callbacks.SocialPostCallback
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.HttpDispatch
import com.pelnenix.bearing.net.httpclient.HttpHeaders
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails
import com.pelnenix.bearing.net.httpclient.JsonHttpResult

class SharesHubHandlerCallback : HttpDispatch.Callback() {

  override fun onComplete(details: HttpRequestDetails, result: JsonHttpResult, retried: Boolean) {
      // Only results whose retried flag is false reach SocialPostCallback.
      if (!retried) {
          val context = details.context()
          val hadPhoto = context?.getBoolean("hadPhoto") ?: false
          // An empty HttpHeaders is passed, so the result's own headers are not forwarded.
          SocialPostCallback(hadPhoto).didFinishRequest(result.statusCode, HttpHeaders(), result)
      }
  }

  override fun onError(details: HttpRequestDetails, result: ErrorHttpResult, retried: Boolean) {
      if (!retried) {
          val context = details.context()
          val hadPhoto = context?.getBoolean("hadPhoto") ?: false
          SocialPostCallback(hadPhoto).didFinishWithError(result.error)
      }
  }
}

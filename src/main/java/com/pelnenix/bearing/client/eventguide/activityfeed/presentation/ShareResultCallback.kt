/*
 * Reacts to a completed share-comment flag request by rebuilding the comment from the request
 * context, inverting flagIncludesYou and broadcasting the comment. The response body is not read.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation

import com.pelnenix.bearing.client.eventguide.model.ShareComment
import com.pelnenix.bearing.net.httpclient.HttpDispatch
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails
import com.pelnenix.bearing.net.httpclient.JsonHttpResult

internal class ShareResultCallback : HttpDispatch.Callback() {
  override fun onComplete(details: HttpRequestDetails, result: JsonHttpResult, retried: Boolean) {
    val shareComment = ShareComment(details.context())
    shareComment.flagIncludesYou = !shareComment.flagIncludesYou
    broadcastShareCommentForFlagResult(shareComment)
  }
}

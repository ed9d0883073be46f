/*
 * Fetches one page of share comments with a blocking HTTP GET and turns the JSON data array into
 * ShareComment objects. It keeps the page's links so callers can ask for the next URL. Connection
 * failures and some server statuses are thrown. Other error responses are stored in hubError and
 * yield an empty list.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models

import android.text.TextUtils

import androidx.annotation.WorkerThread

import com.android.volley.NoConnectionError
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel
import com.pelnenix.bearing.client.eventguide.model.ShareComment
import com.pelnenix.bearing.client.global.service.HubError
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.exception.CommentServerException

import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.concurrent.TimeoutException

import kotlin.NoWhenBranchMatchedException

import org.json.JSONException
import org.json.JSONObject

class CommentListModel {
  var hubError: HubError? = null
    private set
  /**
   * Replaced on each page that has data; hasNext and getNext read its next entry.
   */
  private var links: JSONObject? = null

  fun getNext(): String? = if (hasNext()) links?.optString("next") else null

  @WorkerThread
  @Throws(CommentServerException::class, NoConnectionError::class)
  fun fetchComments(url: String, valuesModel: CommentValuesModel?): ArrayList<ShareComment> {
    val feedItem = valuesModel?.getFeedItem()

    // A feed item with a non-null object and a non-empty URL are both required, otherwise
    // CommentServerException is thrown.
    if (feedItem == null || feedItem.`object` == null) {
      throw CommentServerException()
    }

    if (TextUtils.isEmpty(url)) {
      throw CommentServerException()
    }
    var error: HubError? = null
    val response = CompassHttpClient.getInstance().get(url, null, null).waitForResponse()
    val isErrorResponse = response is ErrorHttpResult
    // Connection loss and timeouts are rethrown as NoConnectionError before the status check.
    if (isErrorResponse) {
      (response as? ErrorHttpResult)?.let {
        val isNetworkError = it.error?.exception is NoConnectionError
        val isTimeoutError = it.error?.exception is TimeoutException
        if (isNetworkError || isTimeoutError) {
          throw NoConnectionError(it.error.exception)
        }
      }
    }

    // Only 404, 500 and 501 throw here; other error statuses fall through and are recorded in
    // hubError.
    when (response.statusCode) {
      HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_NOT_IMPLEMENTED -> throw CommentServerException(
        response.statusCode)
    }

    val shareComments = ArrayList<ShareComment>()

    if (isErrorResponse) {
      error = (response as ErrorHttpResult).error
    } else if (response is JsonHttpResult) {
      // If any JSON read throws, parsing stops and the comments read so far are still returned.
      try {
        response.json?.run {
          if (has("data")) {
            val items = getJSONArray("data")
            val itemCount = items.length()
            for (i in 0 until itemCount) {
              val shareComment = ShareComment(items.getJSONObject(i))
              shareComments.add(shareComment)
            }
            // A page without data leaves the previous links in place.
            links = if (has("links")) getJSONObject("links") else null
          }
        }
      } catch (ignored: JSONException) {
      }
    } else {
      throw NoWhenBranchMatchedException()
    }
    // Set to null after each JSON response, so an earlier error does not linger.
    hubError = error
    return shareComments
  }

  fun hasNext(): Boolean {
    return links?.let { !TextUtils.isEmpty(it.optString("next")) } ?: false
  }

  companion object {
  }
}

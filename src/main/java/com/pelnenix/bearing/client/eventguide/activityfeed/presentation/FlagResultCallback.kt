/*
 * Handles the response to a feed-item flag request. On the background thread it finds the FeedItem
 * by the oid in the request context, stores the returned flag and saves the item. The later
 * post-execute step then broadcasts that same item.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation

import com.pelnenix.bearing.client.model.FeedItem
import com.pelnenix.bearing.net.httpclient.AsyncDispatchCallback
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails
import com.pelnenix.bearing.net.httpclient.JsonHttpResult

internal class FlagResultCallback : AsyncDispatchCallback() {
  /**
   * Set in onBackgroundComplete and read in onPostExecuteComplete; it stays null if no item
   * matched.
   */
  private var item: FeedItem? = null

  override fun onBackgroundComplete(details: HttpRequestDetails, result: JsonHttpResult) {
    val json = result.json

    val context = details.context()
    item = FeedItem.findFirstByOid(context?.optString("oid"))

    item?.flag = json?.getJSONObject("flag")
    item?.save()
  }

  override fun onPostExecuteComplete(details: HttpRequestDetails, result: JsonHttpResult) {
    item?.apply {
      // Only items with a non-null object are broadcast.
      if (`object` != null) {
        broadcastFeedItemForFlagResult(this)
      }
    }
  }

  override fun onBackgroundError(details: HttpRequestDetails, errorResult: ErrorHttpResult) {
  }
}

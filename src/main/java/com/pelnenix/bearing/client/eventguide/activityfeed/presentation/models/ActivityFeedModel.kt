package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models

import android.text.TextUtils

import androidx.annotation.WorkerThread

import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.FeedItem
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.JsonHttpResult

import org.json.JSONObject

/**
 * The activity feed's posts: fetched from the event's feed a page at a time ({@code {"items": [...], "next"}}, newest
 * first) into the event database's {@code feed_items}, where the feed list reads them.
 */
class ActivityFeedModel {
  private var next: String? = null

  fun hasNext(): Boolean = !TextUtils.isEmpty(next)

  /** Fetches the feed's first page in place of the stored posts; false when it failed. */
  @WorkerThread
  fun refresh(): Boolean = fetch(CompassUriBuilder(CompassUriBuilder.UrlType.V3_FEED_ITEMS_URL).toString(), true)

  /** Adds the feed's next page to the stored posts; false when there is none or it failed. */
  @WorkerThread
  fun loadMore(): Boolean = next?.let { fetch(it, false) } ?: false

  /** The stored posts, newest first. */
  fun getFeedItems(): List<FeedItem> = SyncObject.findByCriteria(FeedItem::class.java, null, "${FeedItem.COL_PUBLISHED} desc")

  private fun fetch(url: String, replace: Boolean): Boolean {
    val response = CompassHttpClient.getInstance().get(url, null, null).waitForResponse()
    val json = (response as? JsonHttpResult)?.json ?: return false
    if (replace) {
      SyncObject.delete(FeedItem::class.java, null)
    }
    val items = json.optJSONArray("items")
    for (i in 0 until (items?.length() ?: 0)) {
      toFeedItem(items!!.getJSONObject(i)).save()
    }
    next = if (json.isNull("next")) null else json.optString("next")
    return true
  }

  private fun toFeedItem(json: JSONObject): FeedItem = FeedItem().apply {
    oid = json.optString(SyncObject.OID)
    put(FeedItem.COL_VERB, json.optString(FeedItem.COL_VERB))
    put(FeedItem.COL_PUBLISHED, json.optString(FeedItem.COL_PUBLISHED))
    for (column in listOf(FeedItem.COL_ACTOR, FeedItem.COL_OBJECT, FeedItem.COL_TARGET)) {
      put(column, json.optJSONObject(column)?.toString())
    }
  }
}

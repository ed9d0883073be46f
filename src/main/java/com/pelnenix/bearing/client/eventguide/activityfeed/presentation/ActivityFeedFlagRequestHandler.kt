/*
 * Tells receivers inside the app that a flag changed, by sending a local broadcast with the
 * changed object as an Intent extra.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.model.ShareComment
import com.pelnenix.bearing.client.model.FeedItem

/**
 * Receivers must register for this exact action string and read the item under the
 * changedFeedItemFlag key.
 */
internal fun broadcastFeedItemForFlagResult(item: FeedItem) {
  Intent("com.pelnenix.activityfeed.feedItemFlagChanged").run {
    putExtra("changedFeedItemFlag", item)
    LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(this)
  }
}

/**
 * The action string and the changedShareComment key must match what the receivers use.
 */
internal fun broadcastShareCommentForFlagResult(comment: ShareComment) {
  Intent("com.pelnenix.activityfeed.shareCommentFlagChanged").run {
    putExtra("changedShareComment", comment)
    LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(this)
  }
}

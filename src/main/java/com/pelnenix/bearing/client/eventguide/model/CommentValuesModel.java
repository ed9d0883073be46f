/*
 * Holds the values a comment screen needs for one feed item, read either from Intent extras or
 * derived from a FeedItem.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.Intent;

import com.pelnenix.bearing.client.model.FeedItem;

public class CommentValuesModel {
    private String feedItemOid;
    private String tableName;
    private String commentCreateUrl;
    private String transitionName;
    private String avatarTransitionName;
    private String timeTransitionName;
    private FeedItem feedItem;


    /**
     * Each string is null when its extra is absent, and feedItem is null when no "feed_item"
     * parcelable was passed.
     */
    public CommentValuesModel(Intent intent) {
        feedItemOid = intent.getStringExtra("feed_item_oid");
        tableName = intent.getStringExtra("table_name");
        commentCreateUrl = intent.getStringExtra("comment_create_url");
        transitionName = intent.getStringExtra("transition_name");
        avatarTransitionName = intent.getStringExtra("transition_avatar");
        timeTransitionName = intent.getStringExtra("transition_time");
        feedItem = intent.getParcelableExtra("feed_item");
    }


    /**
     * Table name is fixed to "feed_items" and the URL and transition names are null. The OID comes
     * from the item's object and stays null when the item has none.
     */
    public CommentValuesModel(FeedItem feedItem) {
        tableName = "feed_items";
        this.feedItem = feedItem;
        this.commentCreateUrl = null;
        this.transitionName = null;
        this.avatarTransitionName = null;
        this.timeTransitionName = null;

        FeedItem.FeedItemObject object = feedItem.getObject();
        if(null != object) {
            this.feedItemOid = object.getOid();
        }
    }


    public String getCommentCreateUrl() {
        return commentCreateUrl;
    }

    public String getFeedItemOid() {
        return feedItemOid;
    }

    public String getTableName() {
        return tableName;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }
}

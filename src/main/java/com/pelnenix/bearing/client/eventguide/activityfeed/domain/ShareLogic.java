package com.pelnenix.bearing.client.eventguide.activityfeed.domain;

import android.content.Intent;
import android.text.TextUtils;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Permission checks for the activity feed, evaluated against the currently selected event and
 * user.
 */
public class ShareLogic {

    /**
     * Method to determine if user can send message to a specific contact
     *
     * @param contactIdent the ident of the contact
     * @return true if user can send message
     */
    public static boolean canSendMessage(String contactIdent) {
        // Without a selected event, messaging is never allowed.
        Event event = Event.getSelectedEvent();

        if (event != null) {
            if (event.featureEnabled(Event.Feature.MESSAGING) && !User.getInstance().isBlockedFromEvent(event.getOid())) {
                // Users may message other posters but never themselves.
                return !isPostedByUser(contactIdent);
            }
        }

        return false;
    }

    /**
     * Method to determine if user can send/share post.
     *
     * @param posterIdent ident of the user that posted the post
     * @return true if user can share post.
     */
    public static boolean canSharePost(String posterIdent) {
        Event event = Event.getSelectedEvent();

        if (event == null) {
            return false;
        }

        // Unlike messaging, sharing is allowed only for the user's own posts.
        return event.featureEnabled(Event.Feature.EXTERNAL_SHARING) && !User.getInstance().isBlockedFromEvent(event.getOid()) && isPostedByUser(posterIdent);
    }

    public static boolean isPostedByUser(String posterIdent) {
        String currentUserIdent = User.getInstance().getIdent();
        // A null or empty poster ident never matches, even if the current user's ident is also
        // empty.
        return !TextUtils.isEmpty(posterIdent) && posterIdent.equals(currentUserIdent);
    }

    public static Intent getAppChooserShareIntent(String eventOid, String compoundOid, FeedItem feedItem, TrackedParameterContext metricsContext) {
        // The metrics map is null when feedItem is null.
        return new IntentBuilder().buildAppChooserIntent(eventOid, CompassUriBuilder.getSocialShareUrl(compoundOid), getMetricsMap(compoundOid, feedItem, metricsContext));
    }

    protected static Map<String, String> getMetricsMap(String compoundOid, FeedItem feedItem, TrackedParameterContext metricsContext) {
        // A null feedItem gives no metrics map at all, not an empty one.
        if (feedItem == null) {
            return null;
        }

        Map<String, String> metricsMap = new HashMap<>();
        FeedItem.FeedItemObject object = feedItem.getObject();
        FeedItem.Target target = feedItem.getTarget();

        // shared photos are tracked as photos; otherwise the target's object type is used
        if (object != null && object.getObjectType() == FeedItem.ObjectType.PHOTO) {
            // A photo takes precedence even when the target also has an object type.
            metricsMap.put(TrackedParameterType.ENTITY_TABLE_NAME.toString(), TrackedParameterValue.SOCIAL_SHARE_PHOTO.toString());
        } else if (target != null && !TextUtils.isEmpty(target.getObjectType())) {
            // If neither branch applies, ENTITY_TABLE_NAME is left out of the map.
            metricsMap.put(TrackedParameterType.ENTITY_TABLE_NAME.toString(), target.getObjectType());
        }

        // The record oid is always put, even when it is null.
        metricsMap.put(TrackedParameterType.ENTITY_RECORD_OID.toString(), compoundOid);

        if (metricsContext != null) {
            metricsMap.put(TrackedParameterType.ACTION_CONTEXT.toString(), metricsContext.toString());
        }

        return metricsMap;
    }
}

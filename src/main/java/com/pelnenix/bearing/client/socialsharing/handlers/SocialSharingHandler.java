package com.pelnenix.bearing.client.socialsharing.handlers;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Organization;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SocialNetwork;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.models.SharedItem;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.util.Map;

/**
 * Sharing of the event's items (sessions, people, organizations, locations) and notes about them.
 */
public class SocialSharingHandler {

    /**
     * Posts the item to the event's activity feed when that network ({@link SocialNetwork#COMPASS}) is selected in
     * it: a photo is uploaded by {@link PhotoSharingHubHandler}, anything else goes to the shares collection.
     *
     * @param callback      told when the post starts and, for a photo, how it ends
     * @param actionContext the screen the share was made from, for the metrics
     */
    public void share(SharedItem sharedItem, HttpClientResultCallback callback, String actionContext) {
        if (!sharedItem.getSocialNetworkSelection().getEnabledSocialNetworks().contains(SocialNetwork.COMPASS.name())) {
            return;
        }

        CompassItem compassItem = toCompassItem(sharedItem);
        if (sharedItem.getShareType() == CompassItem.ShareType.PHOTO) {
            new PhotoSharingHubHandler().add(compassItem, callback, actionContext);
        } else {
            SharesHubHandlerKt.add(compassItem, callback);
            logShareMetrics(sharedItem, actionContext);
        }
    }

    /** @return whether the user can't share the event's items: no event is open, or the user is blocked from it */
    public static boolean isSharingDisabledOrUserBlocked() {
        Event event = Event.getSelectedEvent();
        return event == null || User.getInstance().isBlockedFromEvent(event.getOid());
    }

    /** @return the system's chooser to share the url with another app, logging the app picked with the parameters */
    public Intent getAppChooserShareIntent(String title, String url, Map<String, String> trackingParams) {
        return new IntentBuilder().buildAppChooserIntent(title, url, trackingParams);
    }

    private static CompassItem toCompassItem(SharedItem sharedItem) {
        CompassItem compassItem = new CompassItem();
        String entityTableName = sharedItem.getEntityTableName();
        compassItem.put(CompassItem.COL_ENTITY_TABLE_NAME,
                TextUtils.isEmpty(entityTableName) ? null : EntityMetadata.baseTableNameFor(entityTableName));
        compassItem.put(CompassItem.COL_ENTITY_RECORD_OID, sharedItem.getEntityOid());
        compassItem.put(CompassItem.COL_SHARE_TYPE, sharedItem.getShareType().name());
        compassItem.put(CompassItem.COL_MESSAGE, sharedItem.getMessage());
        if (sharedItem.getImagePath() != null) {
            compassItem.put(CompassItem.COL_ATTACHMENT_PATH, sharedItem.getImagePath().toString());
        }
        return compassItem;
    }

    private static void logShareMetrics(SharedItem sharedItem, String actionContext) {
        TrackedParameterMap trackedParameters = new TrackedParameterMap();
        trackedParameters.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SOCIAL_ACTION_SHARE);
        trackedParameters.put(TrackedParameterType.NETWORK, sharedItem.getSocialNetworkSelection().getEnabledSocialNetworks());
        trackedParameters.put(TrackedParameterType.ENTITY_TABLE_NAME, sharedItem.getEntityTableName());
        trackedParameters.put(TrackedParameterType.ENTITY_RECORD_OID, sharedItem.getEntityOid());
        trackedParameters.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        AnalyticsEngine.logAction(TrackedActionType.EVENT_SOCIAL_ACTION, trackedParameters);
    }

    /**
     * @return the name of the shared item (the record entityRecordOid of table entityTableName), or null when
     * there is no such item
     */
    @Nullable
    public static String getSharedItemName(@Nullable String entityTableName, @Nullable String entityRecordOid) {
        if (TextUtils.isEmpty(entityTableName) || TextUtils.isEmpty(entityRecordOid)) {
            return null;
        }

        switch (entityTableName) {
            case "activities": {
                Session session = SyncObject.findFirstByOid(Session.class, entityRecordOid);
                return session != null ? session.getName() : null;
            }
            case "people": {
                Person person = SyncObject.findFirstByOid(Person.class, entityRecordOid);
                return person != null ? person.displayName() : null;
            }
            case "organizations": {
                Organization organization = SyncObject.findFirstByOid(Organization.class, entityRecordOid);
                return organization != null ? organization.getOrganizationName() : null;
            }
            case "locations": {
                Location location = SyncObject.findFirstByOid(Location.class, entityRecordOid);
                return location != null ? location.getName() : null;
            }
            default:
                return null;
        }
    }
}

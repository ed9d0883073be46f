package com.pelnenix.bearing.client.socialsharing.handlers;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Organization;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * Sharing of the event's items (sessions, people, organizations, locations) and notes about them.
 */
public class SocialSharingHandler {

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

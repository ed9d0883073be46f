/*
 * Describes a beacon trigger record stored in the "beacon_triggers" table: its column names and
 * value types extend the parent schema, and each setter writes one of those columns through the
 * inherited keyed store. The three audit timestamps are written with putUTC and are the only names
 * listed as UTC date columns, while start_at and end_at go through putEventTimeZone instead. The
 * nested Type enum sorts a URI into an action kind from its scheme, authority and a tableName
 * query parameter.
 */
package com.pelnenix.bearing.client.model;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "beacon_triggers")
public class BeaconTrigger extends SyncObject {

    //region Overrides
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Columns are appended after the parent's entries, and the LinkedHashMap keeps that
        // insertion order, so the inherited columns come first.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();

        propertyNamesAndTypes.put("oid", String.class);
        propertyNamesAndTypes.put("name", String.class);
        propertyNamesAndTypes.put("proximity", String.class);
        propertyNamesAndTypes.put("beacon_id_uuid", String.class);
        propertyNamesAndTypes.put("beacon_id_major", Integer.class);
        propertyNamesAndTypes.put("beacon_id_minor", Integer.class);
        propertyNamesAndTypes.put("start_at", Date.class);
        propertyNamesAndTypes.put("end_at", Date.class);
        propertyNamesAndTypes.put("url", String.class);
        propertyNamesAndTypes.put("notify_when", String.class);

        propertyNamesAndTypes.put("created_at", Date.class);
        propertyNamesAndTypes.put("updated_at", Date.class);
        propertyNamesAndTypes.put("last_sync", Date.class);

        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNamesForUTCDateColumns() {
        // A new set is built on each call; start_at and end_at are left out on purpose because
        // their setters use event-time-zone storage rather than UTC.
        Set<String> utcDateColumns = new HashSet<String>();
        utcDateColumns.add("created_at");
        utcDateColumns.add("updated_at");
        utcDateColumns.add("last_sync");
        return utcDateColumns;
    }

    @Override
    public Set<String> propertyNames() {
        // Rebuilds the full name-to-type map on every call just to read its keys.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String key) {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = propertyNamesAndTypes();

        // Undeclared keys yield null, since the map is looked up directly.
        return propertyNamesAndTypes.get(key);
    }
    //endregion Overrides

    @Override
    public void setOid(String oid) {
        put("oid", oid);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setStartAt(Date startAt) {
        // Uses event-time-zone storage, unlike the audit dates below, so start and end stay in the
        // event's own zone.
        putEventTimeZone("start_at", startAt);
    }

    public void setEndAt(Date endAt) {
        putEventTimeZone("end_at", endAt);
    }

    public void setProximity(String proximity) {
        put("proximity", proximity);
    }

    public void setBeaconIdUuid(String beaconIdUuid) {
        put("beacon_id_uuid", beaconIdUuid);
    }

    public void setBeaconIdMajor(Integer beaconIdMajor) {
        put("beacon_id_major", beaconIdMajor);
    }

    public void setBeaconIdMinor(Integer beaconIdMinor) {
        put("beacon_id_minor", beaconIdMinor);
    }

    public void setUrl(String url) {
        put("url", url);
    }

    public void setNotifyWhen(String notifyWhen) {
        put("notify_when", notifyWhen);
    }

    @Override
    public void setCreatedAt(Date createdAt) {
        // Written as UTC to match the created_at entry in propertyNamesForUTCDateColumns.
        putUTC("created_at", createdAt);
    }

    @Override
    public void setUpdatedAt(Date updatedAt) {
        putUTC("updated_at", updatedAt);
    }

    @Override
    public void setLastSync(Date lastSync) {
        putUTC("last_sync", lastSync);
    }


    //region Type
    public enum Type {
        ACTIVITY_ACTION("ActivityAction"),
        ORGANIZATION_ACTION("OrganizationAction"),
        URL_ACTION("UrlAction"),
        NOTIFICATION_ACTION("NotificationAction"),
        UNSUPPORTED_ACTION("UnsupportedAction");

        /**
         * Display string for each constant, returned by getValue.
         */
        String value;

        private Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public static Type typeForUri(@Nullable Uri uri) {
            if (uri == null) {
                return UNSUPPORTED_ACTION;
            }

            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                return URL_ACTION;
            } else if ("nx".equals(uri.getScheme()) && "detail".equals(uri.getAuthority())) {
                String tableName = uri.getQueryParameter("tableName");

                if ("organizations".equals(tableName)) {
                    return ORGANIZATION_ACTION;
                } else if ("activities".equals(tableName)) {
                    return ACTIVITY_ACTION;
                }
            } else if ("beaconNotification".equals(uri.getAuthority())) {
                return NOTIFICATION_ACTION;
            }

            return UNSUPPORTED_ACTION;
        }
    }
    //endregion Type

}

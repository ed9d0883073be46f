/*
 * Models a row of the "related_activities" table that pairs two oids, stored under the keys
 * "activity_oid_one" and "activity_oid_two". The accessors read and write those keys on the
 * SyncObject base, and the two keys are added to the parent's property map so they count as
 * columns.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "related_activities")
public class RelatedSession extends SyncObject {

    public RelatedSession() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyAndTypes = super.propertyNamesAndTypes();
        propertyAndTypes.put("activity_oid_one", String.class);
        propertyAndTypes.put("activity_oid_two", String.class);

        return propertyAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        // The map is rebuilt by propertyNamesAndTypes on every call, and the same happens in
        // propertyType.
        return propertyNamesAndTypes().keySet();

    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getSessionOidOne() {
        return getAsString("activity_oid_one");
    }

    public void setSessionOidOne(String sessionOidOne) {
        this.put("activity_oid_one", sessionOidOne);
    }

    public String getSessionOidTwo() {
        return getAsString("activity_oid_two");
    }

    public void setSessionOidTwo(String sessionOidTwo) {
        this.put("activity_oid_two", sessionOidTwo);
    }
}

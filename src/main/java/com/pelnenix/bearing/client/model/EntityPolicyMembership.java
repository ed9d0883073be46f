/*
 * Maps one entity_policy_memberships row that links a policy oid to an entity by type and oid,
 * stored through SyncObject's key-value accessors. EntityPolicy's schedule-item count reads these
 * rows: it matches entity_policy_oid against the policy's oid and entity_type against activities,
 * and compares entity_oid with schedule_items.entity_record_oid.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "entity_policy_memberships")
public class EntityPolicyMembership extends SyncObject {

    public EntityPolicyMembership() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // The three link columns are appended after the inherited ones, and propertyNames and
        // propertyType both derive from this map.
        LinkedHashMap<String, Class<?>> propNames = super.propertyNamesAndTypes();
        propNames.put("entity_policy_oid", String.class);
        propNames.put("entity_type", String.class);
        propNames.put("entity_oid", String.class);
        return propNames;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(final String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getEntityPolicyOid() {
        return getAsString("entity_policy_oid");
    }

    public void setEntityPolicyOid(final String newValue) {
        put("entity_policy_oid", newValue);
    }

    public String getEntityType() {
        return getAsString("entity_type");
    }

    public void setEntityType(final String newValue) {
        put("entity_type", newValue);
    }

    public String getEntityOid() {
        return getAsString("entity_oid");
    }

    public void setEntityOid(final String newValue) {
        put("entity_oid", newValue);
    }

}

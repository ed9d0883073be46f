/*
 * Models a stored policy row made of a type string and a JSON parameters string, kept through
 * SyncObject's key-value accessors. The type checks compare the stored type against fixed
 * identifiers. getMinimum and getMaximum parse the parameters JSON on every call.
 * getNumOfScheduleItemsApplied queries schedule_items joined to entity_policy_memberships to count
 * the activities this policy covers.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "entity_policies")
public class EntityPolicy extends SyncObject {
    /**
     * getMinimum, getMaximum and getParamAsInt return this when the parameters text is null, is
     * not a JSON object, or lacks the key or an int-convertible value.
     */
    public static int NOT_APPLICABLE = -1;

    public EntityPolicy() {
        super();
    }

    public EntityPolicy(ContentValues values) {
        super();
        initialize(values);
    }

    /**
     * Starts from the superclass map and appends policy_type and parameters, so the inherited
     * columns stay ahead of these two in insertion order.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propNames = super.propertyNamesAndTypes();
        propNames.put("policy_type", String.class);
        propNames.put("parameters", String.class);
        return propNames;
    }

    /**
     * propertyNames and propertyType are both derived from propertyNamesAndTypes, so a column
     * added there is picked up here with no further change.
     */
    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(final String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getPolicyType() {
        return getAsString("policy_type");

    }

    public void setPolicyType(final String newValue) {
        put("policy_type", newValue);
    }

    public String getParameters() {
        return getAsString("parameters");
    }

    public void setParameters(final String newValue) {
        put("parameters", newValue);
    }

    //Checks if policy type is Required Session
    public boolean isRequiredSession() {
        // Exact, case-sensitive match against a fixed type identifier; a null policy type yields
        // false rather than throwing, because equals is called on the literal.
        return "https://platform.pelnenix.com/v1/policies/types/required_session/v1".equals(getPolicyType());
    }

    //Checks if policy type is Associated Session
    public boolean isAssociatedSession() {
        return "https://platform.pelnenix.com/v1/policies/types/associated_session/v1".equals(getPolicyType());
    }

    /**
     * Gets minimum value from parameters
     *
     * @return minimum value of policy
     */
    public int getMinimum() {
        return getParamAsInt("minimum");
    }

    /**
     * Gets maximum value from parameters
     *
     * @return maximum value of policy
     */
    public int getMaximum() {
        return getParamAsInt("maximum");
    }

    /**
     * Get a numeric field from the parameters JSON object
     *
     * @param param the name of the param
     * @return the value if it is in the parameters list, otherwise NOT_APPLICABLE
     */
    private int getParamAsInt(final String param) {
        int value = NOT_APPLICABLE;
        final String parameters = getParameters();
        // A policy with no parameters skips parsing and reports NOT_APPLICABLE.
        if (parameters == null) {
            return value;
        }

        // org.json getInt throws JSONException both for a missing key and for a value that cannot
        // become an int, so either case leaves value at NOT_APPLICABLE; for example, parameters
        // {"minimum":3} give getMinimum 3 and getMaximum -1.
        try {
            JSONObject paramsJson = new JSONObject(parameters);
            value = paramsJson.getInt(param);
        } catch (JSONException e) {
            // do nothing, value will remain -1
        }
        return value;
    }

    /**
     * Gets number of schedule items this entity is part of.
     */
    public int getNumOfScheduleItemsApplied(final Rule rule) {
        // Counts schedule_items rows whose entity_table_name is activities and whose
        // entity_record_oid is among the entity_oid values of this policy's memberships with
        // entity_type activities. For Rule.MINIMUM an extra clause keeps only rows whose
        // registration_status is null or registered, while MAXIMUM counts rows of any status.
        String sql = String.format("SELECT Count(*) FROM %s WHERE %s.%s = '%s' %s AND %s.%s IN (SELECT %s.%s From %s WHERE %s.%s = ? AND %s.%s = '%s')",
                "schedule_items", "schedule_items",
                "entity_table_name", "activities", rule == Rule.MINIMUM ? String.format("AND (%s.%s IS NULL OR %s.%s = '%s')",
                        "schedule_items", "registration_status", "schedule_items", "registration_status",
                        ScheduleItem.RegistrationStatus.registered.name()) : "",
                "schedule_items", "entity_record_oid", "entity_policy_memberships", "entity_oid",
                "entity_policy_memberships", "entity_policy_memberships", "entity_policy_oid",
                "entity_policy_memberships", "entity_type", "activities");
        Cursor cursor = null;

        try {
            // getOid() fills the single ? placeholder, which is the entity_policy_oid match.
            cursor = StorageManager.getInstance().getDatabaseQueryHelper().cursorForRawQuery(sql, new String[]{getOid()});

            // A null cursor or one with no rows gives 0; otherwise column 0 holds the COUNT(*)
            // result.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

            return 0;
        } finally {
            // The finally block closes the cursor on both return paths and also when the query
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Selects which registration filter getNumOfScheduleItemsApplied applies.
     */
    public enum Rule {
        MINIMUM,
        MAXIMUM
    }
}

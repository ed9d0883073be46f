package com.pelnenix.bearing.client.eventguide.sync.usersync;

import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.ObjectJSONSerializer;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONStringUtility;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class used to perform deserialization of {@link org.json.JSONObject}s using mappings
 * specified by a {@link com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable} class.
 */
public abstract class AggregateDeserializer {

    private static final String TAG = AggregateDeserializer.class.getSimpleName();

    /**
     * Serializes an {@link com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable} object into
     * a {@link org.json.JSONObject}.  The {@code JSONObject} that is returned is perfect for use when sending
     * data to the server, and would be one of several objects contained in a {@code JSONObject} batch
     * request format.  Specifically it returns an object that looks look the following:
     * <code>{"user":{"first_name":"Alex"}}</code>
     * <p/>
     * To serialize a {@code JSONObject} in a batch request format you would add several items to a parent
     * {@code JSONObject} like so:
     * <pre>
     * ...
     *  {
     *      JSONObject parent = new JSONObject();
     *      Scanner scanner = new Scanner(scheduleItems);
     *      while (scanner.hasNext()) {
     *          Integer scheduleItemId = scanner.nextInt();
     *          JSONObject child = AggregateDeserializer.toJSON(item, "schedule_item_invitee");
     *          parent.put("schedule_item_invitee_" + scheduleItemId, child);
     *      }
     *  }
     * ...
     * </pre>
     *
     * @param object The Object that you want to serialize.
     * @param objectName The name of the object.
     * @return The new {@link org.json.JSONObject} representation of {@code object}.
     */
    public static JSONObject toJSON(AggregateMappable object, final String objectName) {
        // COLUMN direction maps column name to JSON key. Example: pair ["fname", "first_name"]
        // writes property first_name under key "fname".
        HashMap<String, String> mappings = getMappingFrom(MappingType.COLUMN, objectName, object);
        // Callers must pass an object that is also a SyncObject.
        SyncObject synObject = (SyncObject)object; // TODO: fix the need for this cast!

        try {
            // Add the properties to a separate object.
            JSONObject properties = new JSONObject();
            for (String propertyName : synObject.propertyNames()) {
                // If a mapping exists then use it, if not use the property name.
                String key = mappings.containsKey(propertyName) ? mappings.get(propertyName) : propertyName;
                // Every value is written as a string.
                properties.put(key, synObject.getAsString(propertyName));
            }

            // Now add that properties object to a parent object, using the {@code objectName}
            // as the key for the new object.
            JSONObject parentObject = new JSONObject();

            // Note : The objectName is needs to be converted from camelCase to underscore_case.
            parentObject.put(JSONStringUtility.underscoreString(objectName), properties);
            return parentObject;

        } catch (JSONException e) {
            CCLogger.error(
                    TAG,
                    "toJSON",
                    String.format(
                            "Error [objetToSerialize=%s, objectName=%s]. Error message = %s",
                            object, objectName, e.getLocalizedMessage()), e);
            // Callers get null when any put fails.
            return null;
        }
    }

    /**
     * Deserializes the first nested {@code JSONObject} of the given JSON into the Java Object representation
     * of given {@code Class}.
     *
     * @param aggregate the class to instantiate
     * @return the object that was parsed, or null.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public static Object fromJSON(Class<? extends SyncObject> aggregate, JSONObject json) {
        // JSONObject.NULL.equals is true for both null and JSONObject.NULL.
        if (json != null && !JSONObject.NULL.equals(json)) {
            String propertyName = null;
            JSONObject properties = null;
            // Uses the first key, in json.keys() order, whose value is an object. If there is
            // none, properties stays null and the result is null.
            for (Iterator<String> it = json.keys(); it.hasNext();) {
                propertyName = it.next();
                try {
                    properties = json.getJSONObject(propertyName);
                    break;
                } catch (JSONException e) {}
            }
            return fromPropertyJSON(aggregate, propertyName, properties);
        }

        return null;
    }

    /**
     * Deserializes the given JSON representation into the Java Object representation
     * of given Class.  Uses the {@code propertyName} to retrieve mappings, and the {@code properties}
     * {@code JSONObject} to actually mappings to set values on the new {@code Object}.
     *
     * @param klass the class to instantiate
     * @return the object that was parsed, or null.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public static Object fromPropertyJSON(Class<? extends SyncObject> klass, String propertyName, JSONObject properties) {

        // Attempt to deserialize if the JSON is valid
        if (properties != null && !JSONObject.NULL.equals(properties)) {
            Object object;
            try {
                // Needs an accessible no-argument constructor; failures are caught below and give
                // null.
                object = klass.newInstance();

                // Only deserializer objects implementing this interface are handled here.
                if (object instanceof AggregateMappable) {

                    // Get the mappings from json properties to column names.
                    AggregateMappable mappable = (AggregateMappable) object;
                    // JSON direction maps JSON key to column. Example: pair ["fname",
                    // "first_name"] sets column first_name from key "fname".
                    HashMap<String, String> mappings = getMappingFrom(MappingType.JSON, propertyName, mappable);

                    Object rawValue = null;
                    for (Iterator<String> it = properties.keys(); it.hasNext();) {
                        Object propertyValue = null;
                        String jsonKey = it.next();

                        // When there is no mapping for a key, the json key is used as the column name.
                        String column = null;
                        if (mappings != null) {
                          column = mappings.get(jsonKey);
                        }
                        if (column == null) {
                            column = jsonKey;
                        }

                        // Convert the column name to camelCase for error reporting.
                        String classCaseColumn = JSONStringUtility.camelizeString(column);

                        // One bad key is logged and skipped; the remaining keys are still set.
                        try {
                            rawValue = properties.get(jsonKey);
                            propertyValue = ObjectJSONSerializer.deserializeJSONObject(rawValue);

                            // Special case for bookmarks, attempt to properly convert  the entity_type
                            if (jsonKey.equals("entity_type") && klass.equals(Bookmark.class) && propertyValue instanceof String) {
                                propertyValue = EntityMetadata.tableNameForClassName((String) propertyValue);
                            }

                            // Set the value on the new instance relative to the column name desired.
                            ObjectJSONSerializer.setValueForObjectWithColumnName(object, propertyValue, column);
                        } catch (Exception e) {
                            Class propertyClass = propertyValue != null ? propertyValue.getClass() : null;
                            CCLogger.error(
                                    TAG,
                                    "fromJSON",
                                    "Couldn't set property " + klass.getName() + "." + classCaseColumn + " with value (" + propertyClass + ") " + rawValue + " ... moving on ...");
                        }
                    }

                    // Runs after all mapped keys are set, so the hook can read or override them.
                    mappable.appendExtraDeserializedValues(properties, propertyName);
                    return mappable;
                } else {
                    // Classes that do not implement AggregateMappable are not supported.
                    CCLogger.error(TAG, "fromJSON: method not supported for class=" + klass);
                }
            } catch (InstantiationException e) {
                CCLogger.error(TAG, "fromJSON", "failed to instantiate class=" + klass, e);
            } catch (IllegalAccessException e) {
                CCLogger.error(TAG, "fromJSON", "illegal access on class=" + klass, e);
            }
        }

        // Also returned for classes that don't implement AggregateMappable.
        return null;
    }

    /**
     * Returns the mappings of the given object within a {@link java.util.HashMap}.
     *
     * @param toType Indicates whether the mapping is to JSON or Column.
     * @return A {@link java.util.HashMap} of all the keys.
     */
    public static HashMap<String, String> getMappingFrom(MappingType toType, String propertyName, AggregateMappable object) {
        // The object will give us an array of 2-element arrays that represent a
        // key-value pair of mappings from -> to.
        String[][] objectMappings = object.getMappingFrom(propertyName);

        // Iterate through the objectMappings and add them to a <code>HashMap</code>.
        HashMap<String,String> mappings = new HashMap<String, String>();
        // Each pair needs at least two elements. For duplicate keys, the later pair wins.
        for (String[] keyVal : objectMappings) {
            if (toType == MappingType.JSON) {
                mappings.put(keyVal[0], keyVal[1]);
            } else {
                // COLUMN reverses each pair. [["fname","first_name"]] gives {first_name: fname}.
                mappings.put(keyVal[1], keyVal[0]);
            }
        }

        return mappings;
    }

    /* *************************************************************************
     * MappingType Enum
     * *************************************************************************/

    public enum MappingType {
        JSON, COLUMN;
    }
}

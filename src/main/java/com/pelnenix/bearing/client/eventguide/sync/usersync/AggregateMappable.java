package com.pelnenix.bearing.client.eventguide.sync.usersync;

import org.json.JSONObject;

public interface AggregateMappable {
    /**
     * Provides mappings to the {@link com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer}
     * that maps properties from a {@link org.json.JSONObject} to column names.
     * <p/>
     * Each mapping contains and element at index 0 that is the
     * property name from the incoming JSON, and the element at index 1 is the provide DB column name.
     * <p/>
     * The returned {@link java.lang.String}[][] is used to create a {@link java.util.HashMap}.
     *
     * @param objectName A way to identify which object requires mapping from.
     * @return array of [json property, column name] pairs.
     */
    public String[][] getMappingFrom(String objectName);

    /**
     * Called after the mapped properties are set, with the same properties object and outer key,
     * for values the mappings don't cover.
     */
    public void appendExtraDeserializedValues(JSONObject properties, String propertyName);
}

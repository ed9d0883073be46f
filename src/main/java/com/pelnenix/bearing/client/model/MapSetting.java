/*
 * Stores one named setting for a map as a text value in the map_settings table, linked to its map
 * by map_oid. Map reads these rows by map oid and name and parses numeric ones such as map.width.
 * A value meant as a number must therefore hold plain integer digits.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "map_settings")
public class MapSetting extends SyncObject {

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> columns = super.propertyNamesAndTypes();
        columns.put("map_oid", String.class);
        columns.put("name", String.class);
        columns.put("value", String.class);
        return columns;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }

    public String getMapOid() {
        return getAsString("map_oid");
    }

    public void setMapOid(String map_oid) {
        put("map_oid", map_oid);
    }

    public String getName() {
        return getAsString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getValue() {
        return getAsString("value");
    }

    public void setValue(String value) {
        put("value", value);
    }

    @Override
    public String toString() {
        // Formats all four identifying values, printing null for any that are unset.
        return " oid=" + getOid() + " mapOid=" + getMapOid() + " name=" + getName() + " value=" + getValue();
    }

}

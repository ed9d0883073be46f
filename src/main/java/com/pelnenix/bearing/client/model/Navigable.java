/*
 * Adds a single url column to the inherited columns and exposes it through getUrl, which
 * implements the navigable interface method. Unlike the other models, it carries no table
 * annotation.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

public class Navigable extends SyncObject implements INavigable {

    @Override
    public String getUrl() {
        return getAsString("url");
    }

    public void setUrl(String url) {
        put("url", url);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> columns = super.propertyNamesAndTypes();
        columns.put("url", String.class);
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
}

package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "md_views")
public class MdView extends SyncObject {
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Column keys here must match the strings used by the accessors below.
        LinkedHashMap<String, Class<?>> columns = super.propertyNamesAndTypes();
        columns.put("entity_table_name", String.class);
        columns.put("view_name", String.class);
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

    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }

    public void setEntityTableName(String entityTableName) {
        put("entity_table_name", entityTableName);
    }

    public String getViewName() {
        return getAsString("view_name");
    }

    public void setViewName(String viewName) {
        put("view_name", viewName);
    }


}

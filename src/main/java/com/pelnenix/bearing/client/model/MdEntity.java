package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "md_entities")
public class MdEntity extends SyncObject
{
    public String getDbTableName() {
        return getAsString("db_table_name");
    }

    /**
     * Adds these five columns after the inherited ones, in this order; each accessor's key string
     * must match one of them exactly.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> columns = super.propertyNamesAndTypes();
        columns.put("db_table_name", String.class);
        columns.put("model_class_base_name", String.class);
        columns.put("singular_display_name", String.class);
        columns.put("plural_display_name", String.class);
        columns.put("is_upsync", String.class);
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

    public void setDbTableName(String db_table_name) {
        put("db_table_name", db_table_name);
    }

    public String getModelClassBaseName() {
        return getAsString("model_class_base_name");
    }

    public void setModelClassBaseName(String model_class_base_name) {
        put("model_class_base_name", model_class_base_name);
    }

    public String getSingularDisplayName() {
        return getAsString("singular_display_name");
    }

    public void setSingularDisplayName(String singular_display_name) {
        put("singular_display_name", singular_display_name);
    }

    public String getPluralDisplayName() {
        return getAsString("plural_display_name");
    }

    public void setPluralDisplayName(String plural_display_name) {
        put("plural_display_name", plural_display_name);
    }

    /**
     * Stores the flag under the is_upsync key from a primitive boolean argument, so null cannot be
     * passed.
     */
    public void setUpsync(boolean isUpsync) {
        put("is_upsync", isUpsync);
    }
}

/*
 * A database-backed record in the custom_list_items table, extending Navigable with six
 * properties: list name, item name, sort index, platform, app URL and dynamic URL.
 * propertyNamesAndTypes adds these keys to the parent's map, and propertyNames and propertyType
 * both read that combined map. The getters and setters read and write values under the same keys
 * through the inherited getAsString, getAsInteger and put.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.annotation.DBContext;

import java.util.LinkedHashMap;
import java.util.Set;

@DBContext(DBContext.DBContextType.EVENT)
@DatabaseTable(tableName = "custom_list_items")
public class CustomListItem extends Navigable {

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // The parent's result is cast to LinkedHashMap, so its entries keep their order and these
        // six keys follow in the order listed.
        LinkedHashMap<String, Class<?>> map = (LinkedHashMap<String, Class<?>>)super.propertyNamesAndTypes();
        map.put("list_name", String.class);
        map.put("list_item_name", String.class);
        map.put("sort_index", Integer.class);
        map.put("platform", String.class);
        map.put("app_url", String.class);
        map.put("dynamic_url", String.class);
        return map;
    }

    @Override
    public Set<String> propertyNames() {
        // Builds the full map again on each call and returns its key set.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        // Returns null for a name that neither this class nor its parent declares.
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getListName() {
        return getAsString("list_name");
    }

    public void setListName(String value) {
        put("list_name", value);
    }
    public String getListItemName() {
        return getAsString("list_item_name");
    }

    public void setListItemName(String value) {
        put("list_item_name", value);
    }
    public Integer getSortIndex() {
        return getAsInteger("sort_index");
    }

    public void setSortIndex(Integer value) {
        put("sort_index", value);
    }
    public String getPlatform() {
        return getAsString("platform");
    }

    public void setPlatform(String value) {
        put("platform", value);
    }
    public String getAppUrl() {
        return getAsString("app_url");
    }

    public void setAppUrl(String value) {
        put("app_url", value);
    }
    public String getDynamicUrl() {
        return getAsString("dynamic_url");
    }

    public void setDynamicUrl(String value) {
        put("dynamic_url", value);
    }

    @Override
    public String toString() {
        // Shows the item name, which is null if it was never set.
        return getListItemName();
    }
}

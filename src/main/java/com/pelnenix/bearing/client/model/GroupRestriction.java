package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Restricts an entity to the members of a user group. An entity without any restriction is visible
 * to everybody; a restricted entity is visible when one of its groups is in {@link UserGroup}'s table.
 */
@DatabaseTable(tableName = GroupRestriction.TABLE_NAME)
public class GroupRestriction extends SyncObject {
    public static final String TABLE_NAME = "group_restrictions";
    public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
    public static final String COL_ENTITY_RECORD_OID = "entity_record_oid";
    public static final String COL_GROUP_OID = "group_oid";

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put(COL_ENTITY_TABLE_NAME, String.class);
        properties.put(COL_ENTITY_RECORD_OID, String.class);
        properties.put(COL_GROUP_OID, String.class);
        return properties;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }

    /**
     * @return false only when the entity has group restrictions and none of them is for a group of the user.
     */
    public static boolean isUserAllowedToViewEntity(@Nullable String tableName, @Nullable String oid) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(oid)) {
            return true;
        }
        String sql = String.format("SELECT COUNT(gr.%1$s) AS restrictions, COUNT(g.%1$s) AS allowed FROM %2$s gr"
                        + " LEFT JOIN %3$s g ON (gr.%4$s = g.%1$s) WHERE gr.%5$s = ? AND gr.%6$s = ?",
                OID, TABLE_NAME, UserGroup.TABLE_NAME, COL_GROUP_OID, COL_ENTITY_TABLE_NAME, COL_ENTITY_RECORD_OID);
        List<ContentValues> results = StorageManager.getInstance().getDatabaseQueryHelper()
                .resultsForQuery(sql, new String[] {EntityMetadata.baseTableNameFor(tableName), oid}, DBContext.DBContextType.EVENT);
        if (results == null || results.isEmpty()) {
            return true;
        }
        Long restrictions = results.get(0).getAsLong("restrictions");
        Long allowed = results.get(0).getAsLong("allowed");
        return restrictions == null || restrictions == 0 || (allowed != null && allowed > 0);
    }

    /**
     * @return a query selecting all the columns of the rows of the given table that the user may view;
     * more criteria can be appended with " AND ...", or an " ORDER BY ...".
     */
    @NonNull
    public static String getRawQueryForEntity(@NonNull String tableName) {
        return String.format("SELECT t.* FROM %s t WHERE %s", tableName, getAccessibleCriteria(tableName, "t"));
    }

    /**
     * @return an SQL condition that is true for the rows (of the given table, selected under the given alias)
     * that the user may view.
     */
    @NonNull
    static String getAccessibleCriteria(@NonNull String tableName, @NonNull String alias) {
        String restrictionsOfRow = String.format("FROM %s gr WHERE gr.%s = '%s' AND gr.%s = %s.%s",
                TABLE_NAME, COL_ENTITY_TABLE_NAME, tableName.replace("'", "''"), COL_ENTITY_RECORD_OID, alias, OID);
        return String.format("(NOT EXISTS (SELECT 1 %1$s) OR EXISTS (SELECT 1 %1$s AND gr.%2$s IN (SELECT %3$s FROM %4$s)))",
                restrictionsOfRow, COL_GROUP_OID, OID, UserGroup.TABLE_NAME);
    }
}

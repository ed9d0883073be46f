/*
 * Static registry that translates between model class names, database table names and view names,
 * using MdEntity and MdView records. initializeClass loads every MdEntity into metadataCache under
 * both its model class base name and its table name, so one cache serves lookups in both
 * directions; invalidateCache clears it and loads it again. Table-to-class lookup takes the
 * metadata's class base name, or derives one from the table name, swaps "Activity" for Session,
 * and resolves the class through ClassUtility. View names map to table names through a table
 * filled from MdView on first use. Per-class property maps and table names are memoized in static
 * maps.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONStringUtility;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityMetadata {
    private static final String TAG = "EntityMetadata";

    /**
     * Caches DatabaseTable names per class; initializeClass clears it.
     */
    private static final HashMap<Class<? extends IJSONSerializable>, String> tableNamesForClasses = new HashMap<Class<? extends IJSONSerializable>, String>();
    /**
     * Filled on demand by propertyNamesAndTypesForClass; callers only receive copies.
     */
    private static final LinkedHashMap<Class<? extends IJSONSerializable>, LinkedHashMap<String, Class<?>>> propertyNamesAndTypesForClasses = new LinkedHashMap<Class<? extends IJSONSerializable>, LinkedHashMap<String, Class<?>>>();
    /**
     * View name to table name. Empty means not loaded yet; tableViewMappings() fills it.
     */
    private static final Hashtable<String, String> tableViewMappings = new Hashtable<String, String>();
    /**
     * Each MdEntity sits here twice, under its model class base name and under its table name.
     */
    private static final HashMap<String, MdEntity> metadataCache = new HashMap<String, MdEntity>();
    /**
     * Fallback for tableNameForClassName when no metadata exists for a class name.
     */
    private static final Map<String, String> classToTableNameMap = new HashMap<String, String>();
    static {
        classToTableNameMap.put("Person", "people");
        classToTableNameMap.put("Activity", "activities");
    }

    public static MdEntity metadataForTableName(String tableName) {
        return metadataCache.get(tableName);
    }

    public static String modelClassNameForTableName(String tableName) {
        return relativeClassForTableName(tableName, true);
    }

    @Nullable
    public static String relativeClassForTableName(String tableName, boolean logIfMissing) {
        MdEntity metadata = metadataForTableName(tableName);
        String relativeClass = null;
        if (metadata != null) {
            relativeClass = metadata.getModelClassBaseName();

            if (relativeClass == null) {
                relativeClass = deriveClassNameFromTableName(tableName);
            }
        } else if (logIfMissing) {
            CCLogger.error("EntityMetadata:relativeClassForTableName failed to get metadata for " + tableName);
        }

        return relativeClass;
    }

    @Nullable
    public Class<? extends SyncObject> getModelClassForTableName(@NonNull String tableName) {
        return modelClassForTableName(tableName);
    }

    public static Class<? extends SyncObject> modelClassForTableName(@NonNull String tableName) {
        return modelClassForTableName(tableName, true);
    }

    @Nullable
    public static Class<? extends SyncObject> modelClassForTableName(@NonNull String tableName, boolean logIfMissing) {
        Class<? extends SyncObject> clazz = null;
        String relativeClass = relativeClassForTableName(tableName, logIfMissing);

        // "Activity" resolves to the Session class rather than a class of that name.
        if (!TextUtils.isEmpty(relativeClass) && relativeClass.equals("Activity")) {
            //use the new Session class
            relativeClass = Session.class.getSimpleName();
        }

        // If ClassUtility yields no class, the result stays null.
        Class c = ClassUtility.classWithRelativeString(relativeClass);
        if (c != null) {
            clazz = c;
        }
        return clazz;
    }

    @Nullable
    public static String deriveClassNameFromTableName(String tableName) {
        String theClassName = null;

        if (tableName != null && tableName.length() > 0) {
            StringBuilder builder = new StringBuilder(tableName);

            // Make first character uppercase.
            char c = Character.toUpperCase(builder.charAt(0));
            builder.setCharAt(0, c);

            // Find all '_' characters, remove them and capitalize the next character.
            int index;
            int length = builder.length();
            for (index = 0; index < length; index++) {
                if (builder.charAt(index) == '_') {
                    builder.deleteCharAt(index);
                    c = builder.charAt(index);
                    c = Character.toUpperCase(c);
                    builder.setCharAt(index, c);
                    // Shrinks the bound with the builder so the loop never reads past its end
                    // after a deletion.
                    length--;
                }
            }

            length = builder.length();
            char[] buffer = new char[3];
            index = length - 3;
            builder.getChars(index, length, buffer, 0);
            String ies = new String(buffer);
            // A trailing "ies" becomes "y" ("Activities" to "Activity"); otherwise one trailing
            // 's', if present, is dropped.
            if ("ies".equals(ies)) {
                builder.delete(index, length);
                builder.insert(builder.length(), 'y');
            } else {
                if (builder.charAt(length-1) == 's') {
                    builder.deleteCharAt(length-1);
                }
            }

            theClassName = builder.toString();
        }

        return theClassName;
    }

    public static MdEntity metadataForClassName(String className) {
        return metadataCache.get(className);
    }

    public static String tableNameForClassName(String className) {
        // Order of resolution: the table name from metadata, then the fixed map, then the
        // underscored class name with "s" appended, passed through the view mapping, which returns
        // that name unchanged when it is not a view.
        String result = null;
        MdEntity metadata = metadataForClassName(className);
        if (metadata == null) {
            result = classToTableNameMap.get(className);
            if (TextUtils.isEmpty(result)) {
                result = firstTableNameForViewName(JSONStringUtility.underscoreString(className) + "s");
            }
        } else {
            result = metadata.getDbTableName();
        }
        return result;
    }

    /**
     * Clears the class, table and metadata caches, then reloads metadata. With no MdEntity rows,
     * it returns and leaves them empty. tableViewMappings is not cleared here; invalidateCache
     * does that.
     */
    protected static synchronized void initializeClass() {
        propertyNamesAndTypesForClasses.clear();
        tableNamesForClasses.clear();
        metadataCache.clear();

        List<MdEntity> metadataList = MdEntity.allObjectsOfClass(MdEntity.class);
        if (metadataList.isEmpty()) {
            return;
        }

        synchronized (EntityMetadata.class) {
            for (MdEntity metadata : metadataList) {
                metadataCache.put(metadata.getModelClassBaseName(), metadata);
                metadataCache.put(metadata.getDbTableName(), metadata);
            }
        }
    }

    /**
     * Needs a no-argument constructor the code can call, because it instantiates the class to read
     * its propertyNamesAndTypes. If instantiation fails, the error is logged and null returned.
     * Otherwise it returns a copy, so callers may change it without touching the cache.
     */
    public static LinkedHashMap<String, Class<?>> propertyNamesAndTypesForClass(Class<? extends IJSONSerializable> clazz) {
        LinkedHashMap<String, Class<?>> map = propertyNamesAndTypesForClasses.get(clazz);

        if (map == null) {
            // not in cache, try and generate it

            try {
                IJSONSerializable instance = clazz.newInstance();
                map = instance.propertyNamesAndTypes();
                if (map != null) {
                    try {
                        propertyNamesAndTypesForClasses.put(clazz, map);
                    } catch (ClassCastException e) {
                    }
                }
            } catch (IllegalAccessException e) {
                CCLogger.error(TAG, "propertyNamesAndTypesForClass", "the default constructor is not visible", e);
            } catch (InstantiationException e) {
                CCLogger.error(TAG, "propertyNamesAndTypesForClass", "the instance can not be created", e);
            }
        }

        if (map == null) {
            return null;
        }

        return new LinkedHashMap<String, Class<?>>(map);
    }

    /**
     * Returns the type of the named property of the given class, or null if the class's properties are unknown.
     */
    public static Class<?> propertyTypeForClassWithName(Class<? extends IJSONSerializable> clazz, String propertyName) {
        LinkedHashMap<String, Class<?>> map = propertyNamesAndTypesForClass(clazz);

        if (map == null) {
            return null;
        }
        return map.get(propertyName);
    }

    public static String tableNameForClass(@NonNull Class<? extends SyncObject> clazz) {
        if (clazz == null) {
            return null;
        }

        String result = tableNamesForClasses.get(clazz);

        if (result == null) {
            result = clazz.getAnnotation(DatabaseTable.class).tableName();

            if (result != null) {
                tableNamesForClasses.put(clazz, result);
            }
        }

        return result;
    }

    @NonNull
    public static String baseTableNameFor(@NonNull String viewNameOrTableName) { // viewNameOrTableName may also be a table name.
        String baseTableName = firstTableNameForViewName(viewNameOrTableName);
        return baseTableName != null ? baseTableName : viewNameOrTableName;
    }

    /**
     * Null in gives null; a name with no metadata gives an empty string.
     */
    public static String singularDisplayNameForTableName(String tableName) {
        if (tableName == null) {
            return null;
        }

        MdEntity entity = metadataForTableName(baseTableNameFor(tableName));

        if (entity != null) {
            return entity.getSingularDisplayName();
        }

        return "";
    }

    /**
     * Same rules as the singular form: null gives null, unknown gives an empty string.
     */
    public static String pluralDisplayNameForTableName(String tableName) {
        if (tableName == null) {
            return null;
        }

        MdEntity entity = metadataForTableName(baseTableNameFor(tableName));

        if (entity == null) {
            return "";
        }

        return entity.getPluralDisplayName();
    }

    public static Hashtable<String, String> tableViewMappings() {
        // Initialize on first use, then return the cached value.
        if (tableViewMappings.isEmpty()) {
            String tableName;
            Hashtable<String, String> mappings = new Hashtable<String, String>();
            List<MdView> mdViewList = SyncObject.allObjectsOfClass(MdView.class);
            for (MdView mdView : mdViewList) {
                tableName = mdView.getEntityTableName();
                String viewName = mdView.getViewName();
                mappings.put(viewName, tableName);
            }
            tableViewMappings.putAll(mappings);
        }

        return new Hashtable<String, String>(tableViewMappings);
    }

    @Nullable
    public static String firstTableNameForViewName(String viewName) {
        if (viewName == null) {
            return null;
        }

        Hashtable<String, String> tableViewMappings = tableViewMappings();
        String name = tableViewMappings != null ? tableViewMappings.get(viewName) : null;
        return name != null ? name : viewName;
    }

    /**
     * Clear the metadata caches and reinitialize them
     */
    public static void invalidateCache() {
        tableViewMappings.clear();
        metadataCache.clear();
        initializeClass();
    }
}

package com.pelnenix.net.objectiveresource;

import androidx.annotation.Nullable;

import com.pelnenix.util.JSONStringUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds classes by their simple ("relative") names in a configured list of packages, and the setters
 * that fill a model from its column names.
 */
public final class ClassUtility {

    /**
     * Shared by all callers and guarded by the class lock of the synchronized methods. The order
     * is the lookup priority: the first package that holds the name wins.
     */
    private static final List<String> packageSearchPath = new ArrayList<>();

    private ClassUtility() {
    }

    /**
     * Sets the packages, in order, that relative class names are looked up in.
     */
    public static synchronized void setPackageSearchPath(String... packages) {
        // Replaces the path rather than adding to it. A call with no packages empties it, and
        // every lookup then returns null.
        packageSearchPath.clear();
        packageSearchPath.addAll(Arrays.asList(packages));
    }

    /**
     * @return the full name of the first class of that simple name in the search path, or null
     */
    @Nullable
    public static synchronized String classFullNameWithRelativeString(@Nullable String relativeName) {
        if (relativeName == null || relativeName.isEmpty()) {
            return null;
        }
        for (String packageName : packageSearchPath) {
            String fullName = packageName + "." + relativeName;
            try {
                // Class.forName also initialises the class, so a found class's static initialisers
                // run during the search.
                Class.forName(fullName);
                return fullName;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return null;
    }

    @Nullable
    public static Class<?> classWithRelativeString(@Nullable String relativeName) {
        String fullName = classFullNameWithRelativeString(relativeName);
        try {
            // The name is resolved a second time. Any failure there gives null, the same as a name
            // not found.
            return fullName == null ? null : Class.forName(fullName);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the model class name for a table name: the singular, camel-cased table name
     * ("schedule_items" gives "ScheduleItem", "activities" gives the Session model)
     */
    @Nullable
    public static String modelClassNameForTableName(@Nullable String tableName) {
        if (tableName == null || tableName.isEmpty()) {
            return null;
        }
        String singular;
        // The irregular plurals are checked first, since "activities" would otherwise fall to the
        // "ies" rule and give "activity". "ies" and "sses" must come before the bare "s" rule:
        // "classes" gives "class", not "classe".
        if (tableName.equals("people")) {
            singular = "person";
        } else if (tableName.equals("activities")) {
            singular = "session";
        } else if (tableName.endsWith("ies")) {
            // For example, "categories" gives "category". "schedule_items" falls through to the
            // "s" rule and gives "schedule_item".
            singular = tableName.substring(0, tableName.length() - 3) + "y";
        } else if (tableName.endsWith("sses")) {
            singular = tableName.substring(0, tableName.length() - 2);
        } else if (tableName.endsWith("s")) {
            singular = tableName.substring(0, tableName.length() - 1);
        } else {
            singular = tableName;
        }
        return JSONStringUtility.stringToClassName(singular);
    }

    /**
     * @return the one-argument public setter for a snake-case column ("start_time" gives setStartTime), or null
     */
    @Nullable
    public static Method setterForColumnOnObject(String columnName, Object object) {
        String camelized = JSONStringUtility.camelizeString(columnName);
        if (camelized == null || camelized.isEmpty()) {
            return null;
        }
        // The first character is upper-cased here, so a camelized "startTime" gives
        // "setStartTime".
        String setterName = "set" + Character.toUpperCase(camelized.charAt(0)) + camelized.substring(1);
        for (Method method : object.getClass().getMethods()) {
            // getMethods includes inherited public methods, and its order is unspecified. With two
            // one-argument overloads of the name, either one may be returned; the parameter type
            // is not checked.
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }
}

/*
 * Synced list template row, keyed by list name and numeric level, that holds a JavaScript template
 * and bind variables as strings. findByListName looks a template up by name pattern and level.
 * nextListTemplate uses it to fetch the template one level deeper and caches a found result, and
 * hasMoreLevels caches whether such a template exists. Both caches live only in this instance and
 * the setters do not clear them, so a lookup made before changing the name or level keeps its
 * earlier answer.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.util.StringUtility;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName="list_templates")
public class ListTemplate extends SyncObject implements Parcelable {

    public ListTemplate() {
        super();
    }

    private ListTemplate(Parcel pin) {
        // Field values come from the inherited readFromParcel rather than from a SyncObject Parcel
        // constructor.
        super();
        readFromParcel(pin);
    }


    // ----------------------------------------------------------------------------------
    // -- Getters and Setters
    // ----------------------------------------------------------------------------------

    public String getListName() {
        return getAsString("list_name");
    }

    public void setListName(String value) {
        put("list_name", value);
    }

    public String getListLevel() {
        // list_level is declared as Integer in the property map but read back as a string, which
        // nextListTemplate parses.
        return getAsString("list_level");
    }
    
    public void setListLevel(Integer value) {
        put("list_level", value);
    }

    public String getJavascriptTemplate() {
        return getAsString("javascript_template");
    }

    public void setJavascriptTemplate(String value) {
        put("javascript_template", value);
    }

    public String getBindVariables() {
        return getAsString("bind_variables");
    }

    public void setBindVariables(String value) {
        put("bind_variables", value);
    }


    /**
     * Basic to-string should simply include critical fields.  The superclass' fields are
     * left out here.
     */
    @Override
    public String toString() {
        return " listName=" + getListName() +
               " listLevel=" + getListLevel() +
               " javascriptTemplate=" + getJavascriptTemplate() +
               " bindVariables=" + getBindVariables();
    }

    // ----------------------------------------------------------------------------------
    // -- Plumbing methods for model syncing.
    // ----------------------------------------------------------------------------------

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // The inherited columns come first, then these four in this order.
        LinkedHashMap<String, Class<?>> results = super.propertyNamesAndTypes();

        results.put("list_name", String.class);
        results.put("list_level", Integer.class);
        results.put("javascript_template", String.class);
        results.put("bind_variables", String.class);

        return results;
    }
    
    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListTemplate> CREATOR = new Creator<ListTemplate>() {
        @Override
        public ListTemplate createFromParcel(Parcel in) { return new ListTemplate(in); }

        @Override
        public ListTemplate[] newArray(int size) { return new ListTemplate[size]; }
    };


    // ----------------------------------------------------------------------------------
    // -- Database query related logic.
    // ----------------------------------------------------------------------------------

    // these are queries/utility methods for ListTemplate
    public static ListTemplate findByListName(String name, String listLevel) {
        // Both the name and the level must be non-empty; otherwise no query runs and null is
        // returned.
        if ( !StringUtility.isNullOrEmpty(name) && !StringUtility.isNullOrEmpty(listLevel) ) {
            // The name goes through LIKE, so it may carry wildcard patterns, and only the first
            // matching row is returned.
            return findFirstByCriteria(ListTemplate.class, "list_name LIKE ? AND list_level = ?", name, listLevel);
        } else {
            return null;
        }
    }

    private ListTemplate _nextListTemplate = null;
    /**
     * Tri-state cache: null means not yet checked, 1 means a next level exists, 0 means none does.
     */
    private Integer _hasMoreLevels = null;
    
    public boolean hasMoreLevels() {
        if ( _hasMoreLevels == null ) {
            // A missing next level caches 0, so later calls skip the lookup entirely.
            _hasMoreLevels = ( nextListTemplate() != null ) ? 1 : 0;
        }
        
        
        return ( _hasMoreLevels == 1 ) ? true : false;
    }
    

    public ListTemplate nextListTemplate() {
        // A null result is not cached, so calling this directly repeats the query each time when
        // no next level exists.
        if (_nextListTemplate == null) {
            String listName = getListName();
            String listLevel = getListLevel();

            // A row without a name or level cannot have a next level.
            if (listLevel == null || listName == null) {
                return null;
            }

            // For example, level "2" looks up level "3". A non-numeric level throws
            // NumberFormatException.
            Integer i = Integer.parseInt(listLevel) + 1;
            _nextListTemplate = findByListName(listName, i.toString());
        }

        return _nextListTemplate;
    }

}

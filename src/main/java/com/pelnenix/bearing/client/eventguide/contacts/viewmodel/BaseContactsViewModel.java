/*
 * Builds the SQL selection, its bind arguments and the sort order for a contacts loader. A
 * subclass supplies the base filter through getBaseSelection, setQuery stores the search text, and
 * initializeSelectionParams combines the two. Call initializeSelectionParams after changing the
 * query and before reading getLoaderSelection or getLoaderSelectionArgs, because those getters
 * only return what it last stored.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactsViewModel {
    /**
     * Columns that a search matches, fixed once when the class loads. The custom-fields column is
     * added only if that feature was enabled at that moment, which gives 9 fields instead of 8.
     */
    private static final List<String> SEARCH_FIELDS = new ArrayList<>();

    static {
        SEARCH_FIELDS.add("first_name");
        SEARCH_FIELDS.add("last_name");
        SEARCH_FIELDS.add("display_name");
        SEARCH_FIELDS.add("suffix");
        SEARCH_FIELDS.add("job_title");
        SEARCH_FIELDS.add("organization_name");
        SEARCH_FIELDS.add("city");
        SEARCH_FIELDS.add("state");
        if(ApplicationSettings.isFeatureEnabled("custom_attendee_fields")) {
            SEARCH_FIELDS.add("custom_fields_search_data");
        }
    }

    private String selection;
    private String[] selectionArgs;
    private String searchTerm;

    public void setQuery(String query) {
        searchTerm = query;
    }

    public boolean isSearching() {
        return !TextUtils.isEmpty(searchTerm);
    }

    public void initializeSelectionParams() {
        // Both fields are cleared first. With no search term the args therefore stay null and the
        // selection is just the base filter.
        selection = null;
        selectionArgs = null;
        StringBuilder whereClause = new StringBuilder();

        whereClause.append(getBaseSelection());
        if (isSearching()) {
            whereClause.append(" AND (").append(getContactSearchWhereClause()).append(")");
        }
        selection = whereClause.toString();

    }

    private String getContactSearchWhereClause() {
        String sql = null;
        StringBuilder builder = new StringBuilder();
        // Each field gets the same statement fragment, and its own copy of the bounded value at
        // the same index, so the OR-joined clause and the args array line up.
        selectionArgs = new String[SEARCH_FIELDS.size()];
        for (int i = 0; i < SEARCH_FIELDS.size(); i++) {
            if (builder.length() > 0) {
                builder.append(" OR ");
            }
            builder.append(SEARCH_FIELDS.get(i)).append(DatabaseQueryHelper.getBoundedLikeStatement());
            selectionArgs[i] = DatabaseQueryHelper.getBoundedLikeValue(searchTerm);
        }
        sql = builder.toString();

        return sql;
    }

    public String getLoaderSelection() {
        return selection;
    }

    public String[] getLoaderSelectionArgs() {
        return selectionArgs;
    }

    public String getSortOrder() {
        // Concatenating the upper-cased parts orders contacts by first name, then last name, then
        // suffix. COALESCE turns a null part into an empty string so that it does not null out the
        // whole sort key.
        return "(COALESCE(UPPER(first_name),'') || COALESCE(UPPER(last_name),'') || COALESCE(UPPER(suffix),'')) ASC";
    }

    public abstract String getBaseSelection();
}

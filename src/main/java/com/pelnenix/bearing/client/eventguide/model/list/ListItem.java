package com.pelnenix.bearing.client.eventguide.model.list;

import androidx.annotation.NonNull;

/**
 * A row of a list model: a section header, or an item row, under the header text of its section.
 *
 * @param <T> the type of the items the list's rows stand for
 */
public class ListItem<T> {

    /** What a row is. */
    public enum ListItemType {
        SECTION_HEADER,
        ITEM
    }

    @NonNull
    private final ListItemType listItemType;

    @NonNull
    private final String sectionHeader;

    public ListItem(@NonNull ListItemType listItemType, @NonNull String sectionHeader) {
        this.listItemType = listItemType;
        this.sectionHeader = sectionHeader;
    }

    @NonNull
    public ListItemType getListItemType() {
        return listItemType;
    }

    /** @return the header text of the row's section */
    @NonNull
    public String getSectionHeader() {
        return sectionHeader;
    }
}

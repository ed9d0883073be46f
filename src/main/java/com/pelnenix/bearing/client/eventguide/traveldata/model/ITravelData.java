package com.pelnenix.bearing.client.eventguide.traveldata.model;

import java.util.List;

/**
 * Each travel entry kind builds its own detail card contents.
 */
public interface ITravelData {
    /**
     * Returns a {@code List} that contains contents needed to fill a detailed travel item.
     */
    List<Object> generateDetailedListItem();
}

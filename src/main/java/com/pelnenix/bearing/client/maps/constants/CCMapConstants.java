/*
 * Holds the filter modes that marker loading can be asked to apply.
 */
package com.pelnenix.bearing.client.maps.constants;

public interface CCMapConstants {

    public enum MapFilterMode {
        NONE, ALL, BOOKMARKS, REMINDERS
    }

}

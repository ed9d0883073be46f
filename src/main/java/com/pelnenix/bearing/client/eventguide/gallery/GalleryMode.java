/*
 * Two gallery display modes. fromString matches names case-insensitively by upper-casing with
 * Locale.US, so "grid" gives GRID, and it returns null for null or unknown text.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import java.util.Locale;

public enum GalleryMode {
    DETAIL, GRID;

    public static GalleryMode fromString(String modeString) {
        if (modeString == null) {
            return null;
        }
        if (DETAIL.toString().equals(modeString.toUpperCase(Locale.US))) {
            return DETAIL;
        } else if (GRID.toString().equals(modeString.toUpperCase(Locale.US))) {
            return GRID;
        }
        return null;
    }
}

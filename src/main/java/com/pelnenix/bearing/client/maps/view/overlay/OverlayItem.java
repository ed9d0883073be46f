package com.pelnenix.bearing.client.maps.view.overlay;

import com.pelnenix.bearing.client.maps.model.MapPoint;

/**
 * Immutable holder; all fields are public and final.
 */
public class OverlayItem {

    /**
     * The unique id of this item
     */
    public final String mUid;

    /**
     * The text to display for the Overlay.
     */
    public final String mTitle;

    /**
     * The additional text to display for the Overlay.
     */
    public final String mDescription;

    /**
     * Where the map pin will appear on the map
     */
    public final MapPoint mGeoPoint;

    /**
     * Items made this way have a null mUid.
     */
    public OverlayItem(String title, String description, MapPoint geoPoint) {
        this(null, title, description, geoPoint);
    }

    public OverlayItem(String uid, String title, String description, MapPoint geoPoint) {
        mTitle = title;
        mDescription = description;
        mGeoPoint = geoPoint;
        mUid = uid;
    }
}

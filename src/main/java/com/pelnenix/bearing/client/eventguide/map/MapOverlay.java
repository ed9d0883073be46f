/*
 * Binds Google Maps markers to locations and shows one popup at a time through a shared
 * PopupHelper. Callers register pairs with setLocationForMarker; showMarker closes any open popup,
 * then shows a new one for the marker's location, or returns null if that marker was never
 * registered.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.content.Context;
import android.view.View;

import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.view.overlay.GoogleMapsOverlayItem;
import com.pelnenix.bearing.client.maps.view.popup.PopupHelper;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *  Utility class that binds map markers with locations.
 *  Also manages the pop up that is displayed for a marker.
 */
public class MapOverlay {

    protected PopupHelper helper;
    /**
     * Keyed by marker, so setting a location for an already bound marker replaces the earlier one.
     */
    protected Map<Marker, LocationWrapperFactory.BaseLocation> locations;

    public MapOverlay(String mapItemType) {
        helper = new PopupHelper(mapItemType);
        locations = new HashMap<>();
    }

    public LocationWrapperFactory.BaseLocation getLocationForMarker(Marker marker) {
        return locations.get(marker);
    }

    public PopupHelper getPopupHelper() {
        return helper;
    }

    public View showMarker(Marker marker, Context context, View parent) {

        // Runs before the lookup, so even an unknown marker closes the previous popup.
        helper.dismiss();
        LocationWrapperFactory.BaseLocation location = getLocationForMarker(marker);

        if (location == null) {
            return null;
        }

        return helper.show(context, new GoogleMapsOverlayItem(location), parent);

    }

    public void setLocationForMarker(Marker marker, LocationWrapperFactory.BaseLocation location) {
        locations.put(marker, location);
    }

    public Set<Marker> getMarkers() {
        // This is the live key view, so clearAllMarkers empties any set returned here.
        return locations.keySet();
    }

    public void clearAllMarkers() {
        // Drops the bindings only; an open popup stays until dismissed.
        locations.clear();
    }
}

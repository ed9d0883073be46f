/*
 * Adapts a location to a map overlay item, using its title as the item title and leaving the
 * description and point empty. The location stays available through ILocationItem.
 */
package com.pelnenix.bearing.client.maps.view.overlay;

import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;

public class GoogleMapsOverlayItem extends OverlayItem implements ILocationItem {

    LocationWrapperFactory.BaseLocation _location;

    public GoogleMapsOverlayItem(LocationWrapperFactory.BaseLocation location) {
        super(location.getTitle(), null, null);
        _location = location;
    }

    @Override
    public LocationWrapperFactory.BaseLocation getLocation() {
        return _location;
    }
}

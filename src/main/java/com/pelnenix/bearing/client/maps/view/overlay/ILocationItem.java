/*
 * Exposes the location behind a map item, which the popups read from.
 */
package com.pelnenix.bearing.client.maps.view.overlay;

import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;

public interface ILocationItem {
    LocationWrapperFactory.BaseLocation getLocation();
}

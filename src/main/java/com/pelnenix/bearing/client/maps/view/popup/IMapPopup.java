/*
 * Popup contract: setItem loads the data, show renders it into the map view, and dismiss hides it.
 */
package com.pelnenix.bearing.client.maps.view.popup;

import android.view.View;

import com.pelnenix.bearing.client.maps.view.overlay.ILocationItem;

public interface IMapPopup {
    void setItem(ILocationItem item);
    View show(View mapView);
    void dismiss();
}

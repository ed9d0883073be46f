/*
 * Manages a single summary popup for one map. It shows the popup for a location item, dismisses
 * it, and opens the detail screen whose URL the popup stored as its view tag.
 */
package com.pelnenix.bearing.client.maps.view.popup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelnenix.bearing.client.maps.view.MapMarkerView;
import com.pelnenix.bearing.client.maps.view.overlay.ILocationItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

public class PopupHelper {
	IMapPopup _popup;
	final String _mapOid;

	public PopupHelper(String oid) {
		_mapOid = oid;
	}

	IMapPopup getPopup(Context context) {
        // A null popup also fails this check, so the first call, or the first call after dismiss,
        // creates a new SummaryPopup.
        if (! (_popup instanceof SummaryPopup)) {
            _popup = new SummaryPopup(context, _mapOid);
        }
		return _popup;
	}

	View showGeoMapPopup(Context context, View mapView, ILocationItem item) {
		View popup = null;

		IMapPopup popupImpl = getPopup(context);
		popupImpl.setItem(item);
		popup = popupImpl.show(mapView);

		MapMarkerView marker = (MapMarkerView) popup;
		// Offset 0 puts the pointer's tip at the very bottom of the bubble.
		marker.setMarkerOffset(0);

		return popup;
	}

	public View show(Context context, ILocationItem item, View mapView) {
		View popup = showGeoMapPopup(context, mapView, item);
		if (popup == null) return null;

		// A popup without a URL tag loses its click listener, so tapping it does nothing.
		if (popup.getTag() == null) popup.setOnClickListener(null);

		return popup;
	}

	public void dismiss() {
		if (_popup != null)
			_popup.dismiss();

		// Dropping the reference makes the next show build a new popup that inflates a new view.
		_popup = null;
	}

    public void navigateToDetail() {
        View popupView = null;
        if (_popup instanceof SummaryPopup)
            popupView = ((SummaryPopup) _popup).getPopupView();

        if (popupView != null) {
            // The tag is the URL that fillView stored; when it is null or empty, nothing is
            // started.
            String detailUrl = (String) popupView.getTag();
            if (! TextUtils.isEmpty(detailUrl)) {
                IntentBuilder builder = new IntentBuilder();
                Intent intent = builder.buildBaseActivityIntentFromNxUrl(popupView.getContext(), detailUrl);
                Context context = popupView.getContext();
                context.startActivity(intent);
            }
        }
    }

}

/*
 * Shows one map's locations as Google Maps markers, with a search field and a popup area. onCreate
 * finds the map and builds a MapMarkerManager, or restores it from saved state. This fragment is
 * the manager's delegate: the manager calls showMarkersAtLocations, removeAllMarkers and the
 * no-results callbacks, and the fragment turns them into markers, popups and camera moves. Markers
 * are kept in the markers map apart from the GoogleMap, so locations delivered before onMapReady
 * are drawn once the map arrives, and MapOverlay ties each drawn Marker to its location for the
 * popup. When no map is found, onCreate and onViewCreated return early and nothing else is set up.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.maps.model.MapMarkerManager;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.view.overlay.GoogleMapsOverlayItem;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.LinkedHashMap;

/**
 * An event's map (nx://geoMap; for an image map {@link ImageMapFragment}) on Google's map view: a marker for each
 * location that {@link MapMarkerManager} finds, by the footer's filters (all, bookmarked, with reminders), by a search
 * or by the location oids it was opened with ({@code location_oids}). Tapping a marker shows its location's popup,
 * which opens what is there; a search that finds one location shows that location's popup at once.
 * The map is the one of {@code map_oid} (or {@code oid}), else the event's first geo map.
 */
public class GeoMapFragment extends Fragment implements MapMarkerManager.MapMarkerManagerDelegate, OnMapReadyCallback {

    private static final String MARKER_MANAGER = "marker_manager";
    /**
     * Zoom level used when exactly one marker is shown; moveCamera centres on that marker at this
     * level.
     */
    private static final float LOCATION_ZOOM = 17f;

    protected Map map;
    protected MapMarkerManager markerManager;
    protected MapOverlay overlay;
    protected GoogleMap googleMap;
    /** The markers the map shows: their options, computed from their locations */
    private final LinkedHashMap<MarkerOptions, LocationWrapperFactory.BaseLocation> markers = new LinkedHashMap<>();
    private ViewGroup popupContainer;
    private EditText searchField;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below needs the map. Without one, map, overlay and markerManager stay null,
        // and onViewCreated and onSaveInstanceState check for that.
        map = findMap();
        if (map == null) {
            return;
        }
        overlay = new MapOverlay(map.getOid());
        // A manager restored from saved state is pointed at this fragment with setDelegate; a new
        // one receives the fragment through its constructor.
        markerManager = savedInstanceState != null ? savedInstanceState.getParcelable(MARKER_MANAGER) : null;
        if (markerManager == null) {
            markerManager = new MapMarkerManager(map, this);
        } else {
            markerManager.setDelegate(this);
        }
    }

    @Nullable
    protected Map findMap() {
        // Without arguments an empty Bundle is used, so both keys are missing and the event's
        // first GEO map is taken.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // map_oid wins and oid is read only when map_oid is absent. An empty map_oid is returned
        // as it is, fails the check below and leads to the GEO lookup, not to oid.
        String oid = args.getString("map_oid", args.getString("oid"));
        if (!TextUtils.isEmpty(oid)) {
            return SyncObject.findFirstByOid(Map.class, oid);
        }
        return SyncObject.findFirstByCriteria(Map.class, "map_type = ?", Map.MapType.GEO.toString());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_geo_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (map == null) {
            return;
        }
        requireActivity().setTitle(map.getName());
        popupContainer = view.findViewById(R.id.geo_map_popup_container);
        searchField = view.findViewById(R.id.geo_map_search);
        // Only the keyboard's search action runs a search; returning false for other actions
        // leaves them to the field's default handling.
        searchField.setOnEditorActionListener((field, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            markerManager.searchForMarkers(field.getText().toString());
            return true;
        });
        markerManager.initViews(view);

        // The child SupportMapFragment is kept by the child fragment manager across recreation, so
        // it is reused when found; commitNow attaches a new one before getMapAsync is called
        // below.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.geo_map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.geo_map_container, mapFragment).commitNow();
        }
        mapFragment.getMapAsync(this);

        String locationOids = getArguments() != null ? getArguments().getString("location_oids") : null;
        // Picks the first content. After recreation the manager reloads its restored state. On
        // first creation, location_oids such as "a,b" is split into the oids "a" and "b" to search
        // for. Otherwise every marker is shown.
        if (savedInstanceState != null) {
            markerManager.reload();
        } else if (!TextUtils.isEmpty(locationOids)) {
            markerManager.searchForMarkers(locationOids.split(","));
        } else {
            markerManager.showAllMarkers();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because onCreate leaves markerManager null when no map was found.
        if (markerManager != null) {
            outState.putParcelable(MARKER_MANAGER, markerManager);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Returning true consumes the tap, so the map's default marker behaviour does not run; the
        // overlay builds the popup for the tapped marker's location.
        googleMap.setOnMarkerClickListener(marker -> {
            showPopup(overlay.showMarker(marker, getContext(), popupContainer));
            return true;
        });
        googleMap.setOnMapClickListener(point -> overlay.getPopupHelper().dismiss());
        // Draws the markers the manager delivered before the map was ready: showMarkersAtLocations
        // stored them in markers, but addMarker skipped them while googleMap was null.
        for (java.util.Map.Entry<MarkerOptions, LocationWrapperFactory.BaseLocation> marker : markers.entrySet()) {
            addMarker(marker.getKey(), marker.getValue());
        }
        moveCamera();
    }

    /** @return the markers the map shows, by their options */
    public java.util.Map<MarkerOptions, LocationWrapperFactory.BaseLocation> getMarkers() {
        return markers;
    }

    @Override
    public void showMarkersAtLocations(LocationWrapperFactory.BaseLocation... locations) {
        // Each location is recorded in markers even before the map is ready, and it is drawn now
        // if the map is there. Earlier entries stay until removeAllMarkers.
        for (LocationWrapperFactory.BaseLocation location : locations) {
            MarkerOptions options = new MarkerOptions().position(location.getPoint()).title(location.getTitle());
            markers.put(options, location);
            addMarker(options, location);
        }
    }

    private void addMarker(MarkerOptions options, LocationWrapperFactory.BaseLocation location) {
        if (googleMap != null) {
            overlay.setLocationForMarker(googleMap.addMarker(options), location);
        }
    }

    @Override
    public void removeAllMarkers() {
        // Removes the drawn markers from the map, drops their links to locations, closes any popup
        // and clears the stored options, so a later onMapReady or moveCamera sees none of the old
        // markers.
        for (Marker marker : overlay.getMarkers()) {
            marker.remove();
        }
        overlay.clearAllMarkers();
        overlay.getPopupHelper().dismiss();
        markers.clear();
    }

    @Override
    public void clearSearch(View clickedButton) {
        searchField.setText("");
    }

    @Override
    public void onNoResultsForSearch() {
        Toast.makeText(getContext(), R.string.map_no_results, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoMoreResults(boolean endOfBatch) {
        // Once the manager's results are in, this reopens the popup of the location the manager
        // holds as its callout, such as the single hit of a search, and then fits the camera.
        // getContext() is null while the fragment is detached, and then no popup is shown.
        LocationWrapperFactory.BaseLocation callout = markerManager.getCurrentCalloutLocation();
        if (callout != null && getContext() != null) {
            overlay.getPopupHelper().dismiss();
            showPopup(overlay.getPopupHelper().show(getContext(), new GoogleMapsOverlayItem(callout), popupContainer));
        }
        moveCamera();
    }

    /** Shows the popup over the map; tapping it opens what its location holds. */
    private void showPopup(@Nullable View popup) {
        if (popup == null) {
            return;
        }
        // The container is emptied first, so one popup shows at a time. Alpha and visibility are
        // set so the popup appears even if it was left transparent or hidden before.
        popupContainer.removeAllViews();
        popupContainer.addView(popup);
        popup.setAlpha(1f);
        popup.setVisibility(View.VISIBLE);
        // A popup with a tag gets a tap handler that opens its detail; a popup without a tag does
        // not react to taps.
        if (popup.getTag() != null) {
            popup.setOnClickListener(v -> overlay.getPopupHelper().navigateToDetail());
        }
    }

    /** Shows the markers: the one up close, or all of them. */
    protected void moveCamera() {
        // Does nothing until the map is ready and has markers to frame; onMapReady and
        // onNoMoreResults call it again later.
        if (googleMap == null || markers.isEmpty()) {
            return;
        }
        // Bounds around a single point would have no extent, so one marker is centred at
        // LOCATION_ZOOM instead.
        if (markers.size() == 1) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.keySet().iterator().next().getPosition(), LOCATION_ZOOM));
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (MarkerOptions options : markers.keySet()) {
            bounds.include(options.getPosition());
        }
        View view = getView();
        // Keeps a margin of twice the padding_large dimension, in pixels, around the bounds. The
        // fragment view's width and height give the area the bounds must fit.
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_large) * 2;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), view.getWidth(), view.getHeight(), padding));
    }
}

/*
 * Extends the geo map fragment to draw a tiled image instead of Google's base map. onCreate builds
 * tile overlay options that read tiles from the map's folder for the selected event. onStart
 * registers for the MAP_READY broadcast and, if that folder is empty, asks MapInflateManager to
 * load the map, with this fragment as the callback. onMapReady hides the base map, adds the tile
 * overlay and limits zoom and panning to the image before the parent's marker setup runs. When
 * MAP_READY arrives for this map, the overlay's tile cache is cleared, so tiles are read again
 * from the folder that is now filled.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.pelnenix.bearing.client.maps.model.MapPoint;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.model.tileprovider.FilesystemTileSource;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ISuccessFailure;

/**
 * An image map (a floor plan): {@link GeoMapFragment}'s markers over the map's own tiles instead of Google's map,
 * from the tile folder {@link MapInflateManager} unpacks the map's tile package into. When the tiles aren't there
 * yet, it has them loaded and shows them once the map is ready ({@code com.pelnenix.MAP_READY}).
 */
public class ImageMapFragment extends GeoMapFragment implements ISuccessFailure {

    private TileOverlayOptions tileOverlayOptions;
    private TileOverlay tileOverlay;
    private String eventOid;

    private final BroadcastReceiver mapReady = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other maps are ignored, and tileOverlay is null until onMapReady has
            // run.
            if (map.getOid().equals(intent.getStringExtra("oid")) && tileOverlay != null) {
                tileOverlay.clearTileCache();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventOid = Event.getSelectedEventOid();
        if (map != null) {
            tileOverlayOptions = new TileOverlayOptions().tileProvider(new FilesystemTileSource(0, map.getFullTileBaseDir(eventOid)));
        }
    }

    /** @return the overlay of the map's tiles */
    public TileOverlayOptions getTileOverlayOptions() {
        return tileOverlayOptions;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (map == null) {
            return;
        }
        // The receiver is registered while the fragment is started and unregistered in onStop, so
        // a MAP_READY sent while it is stopped is not received.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mapReady, new IntentFilter("com.pelnenix.MAP_READY"));
        // a map already loading keeps its task
        if (!ImageMapHelper.tilesExistLocallyForMap(map, eventOid)) {
            MapInflateManager.getInstance(requireContext()).loadSingleMap(map, this);
        }
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapReady);
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // MAP_TYPE_NONE turns off Google's base tiles, so only the image tiles are drawn.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        tileOverlay = googleMap.addTileOverlay(tileOverlayOptions);
        int width = map.getWidth();
        int height = map.getHeight();
        // Without a positive width and height, no zoom or pan limits are set.
        if (width > 0 && height > 0) {
            // Counts how many halvings from full size fit the image's longer side into one
            // 256-pixel tile. For a 3000×2000 image, 256<<3 = 2048 is below 3000 and 256<<4 = 4096
            // is not, so levels is 4 and the minimum zoom is 21 - 4 = 17.
            int levels = 0;
            while ((256 << levels) < Math.max(width, height)) {
                levels++;
            }
            googleMap.setMinZoomPreference(ImageMapHelper.MAX_ZOOM - levels);
            googleMap.setMaxZoomPreference(ImageMapHelper.MAX_ZOOM);
            googleMap.setLatLngBoundsForCameraTarget(imageBounds(width, height));
        }
        // The parent's listeners, marker replay and camera move run after the limits are set.
        super.onMapReady(googleMap);
    }

    private static LatLngBounds imageBounds(int width, int height) {
        // LatLngBounds takes the south-west corner first; in image pixels that is the bottom-left
        // (0, height), and the north-east corner is the top-right (width, 0).
        return new LatLngBounds(LocationWrapperFactory.mapPointToLatLng(new MapPoint(0, height)),
                LocationWrapperFactory.mapPointToLatLng(new MapPoint(width, 0)));
    }

    @Override
    protected void moveCamera() {
        // With no markers the parent would leave the camera where it is, so here the camera is
        // centred on the image instead.
        if (googleMap != null && getMarkers().isEmpty() && map.getWidth() > 0 && map.getHeight() > 0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(imageBounds(map.getWidth(), map.getHeight()).getCenter()));
        } else {
            super.moveCamera();
        }
    }
}

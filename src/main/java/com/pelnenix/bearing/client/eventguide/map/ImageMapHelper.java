package com.pelnenix.bearing.client.eventguide.map;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.model.Map;

import java.io.File;

/**
 * Helper for the locally unpacked tiles of image maps. A map's tile archive is unpacked into
 * {@link Map#getFullTileBaseDir(String)}. An image map lies at the top left of the map view's world, its image at
 * full size at zoom level {@link #MAX_ZOOM} (the locations' coordinates are the image's pixels); the tiles of each
 * zoom level are in the folder {@code tiles<resolution>} of the level's {@link #zoomLevelToResolution resolution}.
 */
public abstract class ImageMapHelper {

    /** The zoom level that shows an image map at full size */
    public static final int MAX_ZOOM = 21;

    /**
     * @return true if the map's current tile folder has been unpacked and holds tiles
     */
    public static boolean tilesExistLocallyForMap(Map map, @NonNull String eid) {
        String[] children = new File(map.getFullTileBaseDir(eid)).list();
        return null != children && children.length > 0;
    }

    /**
     * @return how many of the image's pixels a tile's pixel shows at the zoom level: 1 at {@link #MAX_ZOOM}, 2 one
     * level out, and so on
     */
    public static int zoomLevelToResolution(int zoomLevel) {
        return 1 << Math.max(0, MAX_ZOOM - zoomLevel);
    }
}

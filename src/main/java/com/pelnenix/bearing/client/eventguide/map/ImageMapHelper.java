package com.pelnenix.bearing.client.eventguide.map;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.model.Map;

import java.io.File;

/**
 * Helper for the locally unpacked tiles of image maps. A map's tile archive is unpacked into
 * {@link Map#getFullTileBaseDir(String)}.
 */
public abstract class ImageMapHelper {

    /**
     * @return true if the map's current tile folder has been unpacked and holds tiles
     */
    public static boolean tilesExistLocallyForMap(Map map, @NonNull String eid) {
        String[] children = new File(map.getFullTileBaseDir(eid)).list();
        return null != children && children.length > 0;
    }
}

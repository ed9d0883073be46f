package com.pelnenix.bearing.client.eventguide.map;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.model.Map;

/**
 * Helper class for returning local file system paths for Map related assets.
 *
 */
public abstract class MapPathUtil {

    public static String fullTempDownloadLocation(Map map, @NonNull String eid) {
        // Both paths add a suffix to the tile base dir, so "/x/tiles" gives "/x/tiles.download"
        // and "/x/tiles.zip".
        return null != map && null != map.getFullTileBaseDir(eid) ? map.getFullTileBaseDir(eid) + ".download" : null;
    }

    public static String fullArchiveDownloadLocation(Map map, @NonNull String eid) {
        return null == map ? null : map.getFullTileBaseDir(eid) + ".zip";
    }
}

/*
 * Builds the relative file path of a map tile from its zoom level and x and y coordinates, and
 * holds a base path that is set separately from the constructor.
 */
package com.pelnenix.bearing.client.maps.model.tileprovider;

import com.pelnenix.bearing.client.eventguide.map.ImageMapHelper;

public class FilesystemTileSource extends BitmapTileSourceBase {
    protected String _basePath;

    public FilesystemTileSource(int id, String pathString) {
        super(id, pathString);
    }

    /**
     * For zoom 3, x 5 and y 7 this gives "/tiles" plus the resolution for zoom 3, then "/z3x5y7",
     * then the image filename ending.
     */
    public String getTileRelativeFilenameString(MapTile tile) {
        return "/tiles" + ImageMapHelper.zoomLevelToResolution(tile.getZoomLevel()) + "/z" + tile.getZoomLevel() + "x" + tile.getX() + "y" + tile.getY()
                + imageFilenameEnding();
    }


    public String getBaseRelativePath() {
        return _basePath;
    }


    public void setBasePath(String path) {
        _basePath = path;
    }
}

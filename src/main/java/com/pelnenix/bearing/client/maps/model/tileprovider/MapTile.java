package com.pelnenix.bearing.client.maps.model.tileprovider;

/**
 * A tile of a map as the map view asks for it: its zoom level, and its column (x) and row (y) at that zoom level.
 */
public class MapTile {

    private final int zoomLevel;
    private final int x;
    private final int y;

    public MapTile(int zoomLevel, int x, int y) {
        this.zoomLevel = zoomLevel;
        this.x = x;
        this.y = y;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}

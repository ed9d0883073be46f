/*
 * Holds an integer x/y position on an image map with value equality: two points are equal when
 * both coordinates match, and the hash comes from the wrapped Point.
 */
package com.pelnenix.bearing.client.maps.model;

import android.graphics.Point;

public class MapPoint {

    private final Point point;

    public MapPoint(final int x, final int y) {
        point = new Point(x, y);
    }

    public int getX() {
        return point.x;
    }

    public int getY() {
        return point.y;
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj instanceof MapPoint) {
            final MapPoint mapPoint = (MapPoint)obj;
            return this.getX() == mapPoint.getX() && this.getY() == mapPoint.getY();
        }
        // A non-MapPoint argument falls back to identity, which is always false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return point.hashCode();
    }
}

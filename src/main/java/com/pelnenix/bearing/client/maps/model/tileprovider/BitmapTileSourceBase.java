package com.pelnenix.bearing.client.maps.model.tileprovider;

import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The tiles of a map from image files under a folder: the map view asks for a tile by its zoom level and position,
 * the subclass names the tile's file relative to the folder ({@link #getTileRelativeFilenameString(MapTile)}); a
 * tile without a file is {@link TileProvider#NO_TILE}.
 */
public abstract class BitmapTileSourceBase implements TileProvider {

    private static final String TAG = BitmapTileSourceBase.class.getSimpleName();

    /** Identifies the source among the map's tile sources */
    protected final int id;
    private final String path;

    public BitmapTileSourceBase(int id, String path) {
        this.id = id;
        this.path = path;
    }

    /**
     * @return the file name of the tile relative to the source's folder, starting with a "/"
     */
    public abstract String getTileRelativeFilenameString(MapTile tile);

    public String imageFilenameEnding() {
        return ".png";
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        File file = new File(path + getTileRelativeFilenameString(new MapTile(zoom, x, y)));
        if (!file.isFile()) {
            return NO_TILE;
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            return new Tile(bounds.outWidth, bounds.outHeight, data);
        } catch (IOException e) {
            CCLogger.warn(TAG, "getTile", "tile not read: " + file + " " + e.getMessage());
            return NO_TILE;
        }
    }
}

/*
 * Models a map record from the maps table with a name, a type, a tile package url and an
 * image-updated timestamp. Width, height and tile size are not columns; they come from MapSetting
 * rows looked up by this map's oid and a setting name, with Integer.MIN_VALUE when a row is
 * absent. The tile directory combines the event asset path, map_tiles/, the map oid and the image
 * timestamp in milliseconds, so a new timestamp points at a new folder. Two maps are equal when
 * their oids and image timestamps match. Instances cross Parcels through the inherited Parcel
 * handling.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "maps")
public class Map extends SyncObject implements Parcelable {

    public Map() {
    }

    public Map(Parcel in) {
        super(in);
    }

    private static final String TAG = Map.class.getSimpleName();

    /**
     * getType converts the stored map_type with valueOf, so the column must hold exactly IMAGE or
     * GEO. Any other text throws IllegalArgumentException, and a null value throws
     * NullPointerException.
     */
    public enum MapType {
        IMAGE, GEO
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> columns = super.propertyNamesAndTypes();
        columns.put("name", String.class);
        columns.put("map_type", String.class);
        columns.put("tile_package_url", String.class);
        columns.put("image_updated_at", Date.class);
        return columns;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }

    public String getName() {
        return getAsString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getMapType() {
        return getAsString("map_type");
    }


    public void setMapType(String map_type) {
        put("map_type", map_type);
    }

    public int getHeight() {
        return heightSetting();
    }

    public int getWidth() {
        return widthSetting();
    }

    public String getTilePackageUrl() {
        return getAsString("tile_package_url");
    }

    public void setTilePackageUrl(String tile_package_url) {
        put("tile_package_url", tile_package_url);
    }

    public Date getImageUpdatedAt() {
        return getAsUTCDate("image_updated_at");
    }

    public void setImageUpdatedAt(Date image_updated_at) {
        putUTC("image_updated_at", image_updated_at);
    }

    @Override
    public String toString() {
        return getFormattedValues("oid", "name", "map_type");
    }

    /**
     * Takes the first MapSetting whose map_oid is this map's oid and whose name matches, and
     * returns its value, or null when no row matches.
     */
    public String settingAsStringForName(String name) {
        MapSetting setting = findFirstByCriteria(MapSetting.class, "map_oid = ? AND name = ?", getOid(), name);
        String retVal = null;
        if (setting != null)
            retVal = setting.getValue();

        return retVal;
    }

    /**
     * Integer.MIN_VALUE marks a missing setting, e.g. no map.width row gives MIN_VALUE while a
     * stored "2048" gives 2048. A non-numeric stored value makes parseInt throw
     * NumberFormatException.
     */
    public int settingAsIntegerForName(String name) {
        String strVal = settingAsStringForName(name);
        int intVal = Integer.MIN_VALUE;

        if (strVal != null)
            intVal = Integer.parseInt(strVal);

        return intVal;
    }

    public int widthSetting() {
        return settingAsIntegerForName("map.width");
    }

    public int heightSetting() {
        return settingAsIntegerForName("map.height");
    }

    public int tileSizeSetting() {
        return settingAsIntegerForName("map.tileSideLength");
    }

    /**
     * Builds the versioned tile folder path, e.g. map oid m1 and an image timestamp of 5000 ms
     * give the event asset path followed by map_tiles/m1/5000. A missing timestamp only logs a
     * warning here; getTileFolderName then returns null, and the concatenation appends the text
     * null.
     */
    public String getFullTileBaseDir(@NonNull String dbOid) {
        String imageUpdatedAt = getAsString("image_updated_at");
        if (StringUtility.isNullOrEmpty(imageUpdatedAt)) {
            CCLogger.warn(TAG, "getFullTileBaseDir: image updated at was null!  Versioning may not operate correctly.");
        }
        String baseDir = getParentDirForMap(dbOid);
        baseDir += "/" + getTileFolderName();
        return baseDir;
    }

    public String getParentDirForMap(@NonNull String dbOid) {
        // No separator is added because the base directory already ends in a slash.
        return getMapTilesBaseDirectory(dbOid) + this.getOid();
    }

    public String getTileFolderName() {
        Date imageUpdatedAt = getImageUpdatedAt();
        String retVal = null;
        if (imageUpdatedAt == null) {
            CCLogger.error(TAG, "getTileFolderName: imageUpdatedAt is null for map=" + this);
        } else {
            retVal = String.valueOf(imageUpdatedAt.getTime());
        }
        return retVal;
    }

    private String getMapTilesBaseDirectory(@NonNull String dbOid) {
        return FileManager.getEventAssetAbsolutePath(dbOid) + "map_tiles/";
    }

    public MapType getType() {
        return MapType.valueOf(getMapType());
    }

    /**
     * Objects that are not Maps fall through to the superclass comparison. For two Maps, the oids
     * must be equal or both null, and the image timestamps must be equal or both null.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Map)) {
            return super.equals(o);
        }

        Map otherMap = (Map)o;
        boolean oidsAreEqual;

        if (this.getOid() != null) {
            oidsAreEqual = this.getOid().equals(otherMap.getOid());
        } else {
            oidsAreEqual = otherMap.getOid() == null;
        }

        //equal or both null
        boolean updatedAtsAreEqual;
        if (this.getImageUpdatedAt() != null) {
            updatedAtsAreEqual = getImageUpdatedAt().equals(otherMap.getImageUpdatedAt());
        } else {
            updatedAtsAreEqual = otherMap.getImageUpdatedAt() == null;
        }

        return oidsAreEqual && updatedAtsAreEqual;
    }

    @NonNull
    public static String getMapTypeStringForMetrics(Map map) {
        // A null map is reported with the geo context. A non-null map uses getType, which throws
        // when map_type is not a valid constant.
        MapType type = MapType.GEO;
        if (map != null) {
            type = map.getType();
        }

        if (MapType.IMAGE == type) {
            return TrackedParameterContext.ACTION_CONTEXT_IMAGE_MAP.toString();
        }

        if (MapType.GEO == type) {
            return TrackedParameterContext.ACTION_CONTEXT_GEO_MAP.toString();
        }

        return "undefined map_type";
    }

    /**
     * Unparcelling defers entirely to the superclass Parcel constructor, so Map adds no fields of
     * its own to the Parcel.
     */
    public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
        public Map createFromParcel(Parcel in) {
            return new Map(in);
        }

        public Map[] newArray(int size) {
            return new Map[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}

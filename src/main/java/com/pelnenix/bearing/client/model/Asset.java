package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Model to hold asset (binary object/file) meta and location information.
 */
@DatabaseTable(tableName = "assets")
public class Asset extends SyncObject implements Parcelable {

    /**
     * Parcelable factory. It rebuilds an Asset through the Parcel constructor.
     */
    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    /**
     * Plain fields, not registered in propertyNamesAndTypes like the other values. The getters
     * return them only after BucketUtil.parseThumbBucketFlag.
     */
    private String thumbnailUrl;
    private String thumbnailPath;

    /**
     * Constructor to allow creation by framework.
     */
    public Asset() {
    }

    public Asset(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The table that the asset relates to.
     */
    public String getEntityTableName() {
        return getAsString(PROPERTY_NAME_ENTITY_TABLE_NAME);
    }

    public void setEntityTableName(final String entityTableName) {
        put(PROPERTY_NAME_ENTITY_TABLE_NAME, entityTableName);
    }

    /**
     * The record the asset belongs to.
     */
    public String getEntityRecordOid() {
        return getAsString(PROPERTY_NAME_ENTITY_RECORD_OID);
    }

    public void setEntityRecordOid(final String entityRecordOid) {
        put(PROPERTY_NAME_ENTITY_RECORD_OID, entityRecordOid);
    }


    /**
     * Name of the asset.
     */
    public String getName() {
        return getAsString(PROPERTY_NAME_NAME);
    }

    public void setName(final String name) {
        put(PROPERTY_NAME_NAME, name);
    }

    /**
     * Type of the asset.
     */
    public String getAssetType() {
        return getAsString(PROPERTY_NAME_ASSET_TYPE);
    }

    public void setAssetType(final String assetType) {
        put(PROPERTY_NAME_ASSET_TYPE, assetType);
    }

    /**
     * Contextual description of the asset.
     */
    public String getCaption() {
        return getAsString(PROPERTY_NAME_CAPTION);
    }

    public void setCaption(final String caption) {
        put(PROPERTY_NAME_CAPTION, caption);
    }

    /**
     * External URL to the asset.
     */
    public String getAssetUrl() {
        return getAsString(PROPERTY_NAME_ASSET_URL);
    }

    public void setAssetUrl(final String assetUrl) {
        put(PROPERTY_NAME_ASSET_URL, assetUrl);
    }

    /**
     * Location of the file asset in local store.
     */
    public String getAssetPath() {
        return getAsString(PROPERTY_NAME_ASSET_PATH);
    }

    public void setAssetPath(final String assetPath) {
        put(PROPERTY_NAME_ASSET_PATH, assetPath);
    }

    /**
     * External URL to the asset's thumbnail.
     */
    public String getThumbnailUrl() {
        // The returned value can differ from what was passed to setThumbnailUrl, because it goes
        // through BucketUtil.parseThumbBucketFlag.
        return BucketUtil.parseThumbBucketFlag(thumbnailUrl);
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Location of the thumbnail file in local store.
     */
    public String getThumbnailPath() {
        // Same handling as getThumbnailUrl: the stored value goes through
        // BucketUtil.parseThumbBucketFlag before it is returned.
        return BucketUtil.parseThumbBucketFlag(thumbnailPath);
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * The size of the original asset.
     */
    public long getOriginalAssetSize() {
        // Returns a primitive long, unlike the Long accepted by the setter.
        return getAsLongPrimitive(PROPERTY_NAME_ORIGINAL_ASSET_SIZE);
    }

    public void setOriginalAssetSize(final Long originalAssetSize) {
        put(PROPERTY_NAME_ORIGINAL_ASSET_SIZE, originalAssetSize);
    }

    // Helpers

    public SizedLoadable getThumbnailLoadable(int width, int height) {
        // Both thumbnail path and URL must be present to use the thumbnail. If either is null, the
        // full asset is used as the thumbnail and there is no full-size fallback.
        final ThemedLoadable thumbnail;
        final ThemedLoadable fullSize;
        final String thumbnailPath = getThumbnailPath();
        final String thumbnailUrl = getThumbnailUrl();
        final String path = getAssetPath();
        final String url = getAssetUrl();

        // Fall back to the full asset when no thumbnail is available
        if (thumbnailPath != null && thumbnailUrl != null) {
            thumbnail = new ThemedLoadable(thumbnailPath, thumbnailUrl);
            fullSize = new ThemedLoadable(path, url);
        } else {
            thumbnail = new ThemedLoadable(path, url);
            fullSize = null;
        }

        return new SizedLoadable(thumbnail, fullSize, width , height);
    }

    public SizedLoadable getFullLoadable() {
        // Replaces the ":size" placeholder with "original". For example, "img/:size/a.jpg" becomes
        // "img/original/a.jpg". A null path stays null.
        final String path = this.getAssetPath() != null ? this.getAssetPath().replace(":size", "original") : null;
        final String url =  this.getAssetUrl().replace(":size", "original");
         final ThemedLoadable fullSize = new ThemedLoadable(path, url);
        return new SizedLoadable(fullSize, null);
    }


    @Override
    public String toString() {
        return this.getFormattedValues(
                "oid",
                PROPERTY_NAME_NAME,
                PROPERTY_NAME_ASSET_TYPE,
                PROPERTY_NAME_ASSET_PATH,
                PROPERTY_NAME_ASSET_URL
        );
    }

    /**
     * Registration order follows insertion order of the LinkedHashMap. Every PROPERTY_NAME_*
     * constant used by a getter must appear here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> linkedHashMap = super.propertyNamesAndTypes();
        linkedHashMap.put(PROPERTY_NAME_ENTITY_TABLE_NAME, String.class);
        linkedHashMap.put(PROPERTY_NAME_ENTITY_RECORD_OID, String.class);
        linkedHashMap.put(PROPERTY_NAME_NAME, String.class);
        linkedHashMap.put(PROPERTY_NAME_ASSET_TYPE, String.class);
        linkedHashMap.put(PROPERTY_NAME_CAPTION, String.class);
        linkedHashMap.put(PROPERTY_NAME_ASSET_URL, String.class);
        linkedHashMap.put(PROPERTY_NAME_ASSET_PATH, String.class);
        linkedHashMap.put(PROPERTY_NAME_ORIGINAL_ASSET_SIZE, Long.class);
        return linkedHashMap;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so the flag mask is 0.
        return 0;
    }

    /** Property name for the table the asset belongs to */
    private static final String  PROPERTY_NAME_ENTITY_TABLE_NAME = "entity_table_name";
    /** Property name for the oid of the record the asset belongs to */
    private static final String  PROPERTY_NAME_ENTITY_RECORD_OID = "entity_record_oid";
    /** Property name for the asset record name */
    private static final String  PROPERTY_NAME_NAME = "name";
    /** Property name for the asset record type */
    private static final String  PROPERTY_NAME_ASSET_TYPE = "asset_type";
    /** Property name for the asset record caption */
    private static final String  PROPERTY_NAME_CAPTION = "caption";
    /** Property name for the external asset url */
    private static final String  PROPERTY_NAME_ASSET_URL = "asset_url";
    /** Property name for the original asset size */
    private static final String PROPERTY_NAME_ORIGINAL_ASSET_SIZE = "original_asset_size";
    /** Property name for local path to the cached object */
    private static final String  PROPERTY_NAME_ASSET_PATH = "asset_path";
}

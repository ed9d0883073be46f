package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Model to hold banners to display as banner ads across the application.
 */
@DatabaseTable(tableName = "banners")
public class Banner extends SyncObject implements Parcelable, INavigable {

    /**
     * Parcelable factory. It rebuilds a Banner through the Parcel constructor.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public Banner() {
    }

    public Banner(Parcel in) {
        readFromParcel(in);
    }

    @SuppressWarnings("unchecked")
    @Override
	public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Every PROPERTY_NAME_* constant used by a getter is registered here. The interval is the
        // only Integer, and all others are String.
        LinkedHashMap<String, Class<?>> linkedHashMap = super.propertyNamesAndTypes();
        linkedHashMap.put(PROPERTY_NAME_ENTITY_TABLE_NAME, String.class);
        linkedHashMap.put(PROPERTY_NAME_ENTITY_RECORD_OID, String.class);
        linkedHashMap.put(PROPERTY_NAME_NAME, String.class);
        linkedHashMap.put(PROPERTY_NAME_CAPTION, String.class);
        linkedHashMap.put(PROPERTY_NAME_ASSET_URL, String.class);
        linkedHashMap.put(PROPERTY_NAME_ASSET_PATH, String.class);
        linkedHashMap.put(PROPERTY_NAME_ASSET_TABLET_PATH, String.class);
        linkedHashMap.put(PROPERTY_NAME_ASSET_TABLET_URL, String.class);
        linkedHashMap.put(PROPERTY_NAME_URL, String.class);
        linkedHashMap.put(PROPERTY_NAME_BANNER_INTERVAL, Integer.class);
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

    /**
     * Locally stored asset file path.
     */
    @Nullable
    public String getAssetPath() {
        return getAsString(PROPERTY_NAME_ASSET_PATH);
    }

    public void setAssetPath(final String assetPath) {
        put(PROPERTY_NAME_ASSET_PATH, assetPath);
    }

    /**
     * Url to download asset file from the backend.
     */
    @Nullable
    public String getAssetUrl() {
        return getAsString(PROPERTY_NAME_ASSET_URL);
    }

    public void setAssetUrl(final String assetUrl) {
        put(PROPERTY_NAME_ASSET_URL, assetUrl);
    }

    /**
     * Url to navigate to when the banner is tapped.
     */
    @Override
    @Nullable
    public String getUrl() {
        return getAsString(PROPERTY_NAME_URL);
    }

    public void setUrl(final String url) {
        put(PROPERTY_NAME_URL, url);
    }

    /**
     * Locally stored asset tablet file path.
     */
    @Nullable
    public String getAssetTabletPath() {
        return getAsString(PROPERTY_NAME_ASSET_TABLET_PATH);
    }

    public void setAssetTabletPath(final String assetTabletPath) {
        put(PROPERTY_NAME_ASSET_TABLET_PATH, assetTabletPath);
    }

    /**
     * Url to download the asset tablet file from the backend.
     */
    @Nullable
    public String getAssetTabletUrl() {
        return getAsString(PROPERTY_NAME_ASSET_TABLET_URL);
    }

    public void setAssetTabletUrl(final String assetTabletUrl) {
        put(PROPERTY_NAME_ASSET_TABLET_URL, assetTabletUrl);
    }

    /**
     * The name of the table containing the entity the banner belongs to.
     */
    @Nullable
    public String getEntityTableName() {
        return getAsString(PROPERTY_NAME_ENTITY_TABLE_NAME);
    }

    public void setEntityTableName(final String entityTableName) {
        put(PROPERTY_NAME_ENTITY_TABLE_NAME, entityTableName);
    }

    /**
     * The oid of the entity the banner belongs to.
     */
    @Nullable
    public String getEntityRecordOid() {
        return getAsString(PROPERTY_NAME_ENTITY_RECORD_OID);
    }

    public void setEntityRecordOid(final String entityRecordOid) {
        put(PROPERTY_NAME_ENTITY_RECORD_OID, entityRecordOid);
    }

    /**
     * The name of the banner.
     */
    @Nullable
    public String getName() {
        return getAsString(PROPERTY_NAME_NAME);
    }

    public void setName(final String name) {
        put(PROPERTY_NAME_NAME, name);
    }

    /**
     * The caption associated with the banner.
     */
    @Nullable
    public String getCaption() {
        return getAsString(PROPERTY_NAME_CAPTION);
    }

    public void setCaption(final String caption) {
        put(PROPERTY_NAME_CAPTION, caption);
    }

    /**
     * Determines how long to display the banner for before replacing with the next banner.
     */
    public int getBannerIntervalSeconds() {
        // Interval in seconds, read from banner_interval_seconds.
        return getAsInteger(PROPERTY_NAME_BANNER_INTERVAL);
    }

    public void setBannerIntervalSeconds(final Integer bannerIntervalSeconds) {
        put(PROPERTY_NAME_BANNER_INTERVAL, bannerIntervalSeconds);
    }

    /**
     * The tablet asset is used only on tablets and only when its URL is non-empty. Otherwise the
     * phone asset URL is returned, which may be null.
     */
    public String getBannerAssetUrl() {
        if (ApplicationDelegate.isTablet() && !TextUtils.isEmpty(getAssetTabletUrl())) {
            return getAssetTabletUrl();
        } else {
            return getAssetUrl();
        }
    }

    /**
     * Returns a boolean indicating if a banner is equal to an object.
     */
    @Override
    public boolean equals(Object object) {
        // Two banners are equal when their asset path and asset URL match, with null treated as
        // "". Oid, name and link URL are not compared.
        if (object == null) {
            return false;
        }

        if (!(object instanceof Banner)) {
            return false;
        }

        Banner targetBanner = (Banner) object;

        return (this.safeGetAssetPath().equals(targetBanner.safeGetAssetPath()) && this.safeGetAssetUrl().equals(targetBanner.safeGetAssetUrl()));
    }

    /**
     * Helper to coalesce asset path null to an empty string.
     */
    @NonNull
    private String safeGetAssetPath() {
        // Coalescing to "" lets equals compare without null checks. A null path and an empty path
        // therefore compare equal.
        String assetPath = this.getAssetPath();
        return assetPath != null ? assetPath : "";
    }

    /**
     * Helper to coalesce asset url null to an empty string.
     */
    @NonNull
    private String safeGetAssetUrl() {
        String assetUrl = this.getAssetUrl();
        return assetUrl != null ? assetUrl : "";
    }

    /**
     * Sums the hash codes of all non-null property values.
     */
    @Override
    public int hashCode() {
        // The sum does not depend on property order. Integer overflow wraps around, which still
        // yields a valid hash value.
        int sum = 0;

        for (final String propertyName : this.propertyNamesAndTypes().keySet()) {
            final Object property = this.get(propertyName);

            if (property != null) sum += property.hashCode();
        }

        return sum;
    }

    @Override
    public String toString() {
        // Only oid, name, link URL and asset path appear in the output.
        return this.getFormattedValues(
                "oid",
                PROPERTY_NAME_NAME,
                PROPERTY_NAME_URL,
                PROPERTY_NAME_ASSET_PATH
        );
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so the flag mask is 0.
        return 0;
    }

    //Property name for the table the banner belongs to
    private final static String PROPERTY_NAME_ENTITY_TABLE_NAME = "entity_table_name";
    //Property name for the oid of the record the banner belongs to
    private final static String PROPERTY_NAME_ENTITY_RECORD_OID = "entity_record_oid";
    //Property name for the banner record name
    private final static String PROPERTY_NAME_NAME = "name";
    //Property name for the banner record caption
    private final static String PROPERTY_NAME_CAPTION = "caption";
    //Property name for the backend url of the asset
    private final static String PROPERTY_NAME_ASSET_URL = "asset_url";
    //Property name for local path to the cached object
    private final static String PROPERTY_NAME_ASSET_PATH = "asset_path";
    //Property name for local path to the cached tablet object
    private final static String PROPERTY_NAME_ASSET_TABLET_PATH = "asset_tablet_path";
    //Property name for backend url of the tablet asset
    private static final String PROPERTY_NAME_ASSET_TABLET_URL = "asset_tablet_url";
    //Property for the hyperlink related to the banner.
    private final static String PROPERTY_NAME_URL = "url";
    //Property name for the duration of the banner ad in seconds
    private final static String PROPERTY_NAME_BANNER_INTERVAL = "banner_interval_seconds";
}

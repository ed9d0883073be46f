/*
 * Launch item record kept in the launch_items table, with typed accessors over its stored fields
 * and Parcel support through SyncObject. The static finders filter rows through GroupRestriction,
 * so they return only the items the user may view. getLoadable first builds a density-bucketed
 * fallback icon from a string resource found by reflection. When the theme resource pack has a
 * JSON entry for the icon name, it then layers a sized, optionally tinted themed icon over that
 * fallback. getIntent turns the url into an Intent through IntentBuilder.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.LoadableDisplayMetrics;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;
import com.pelnenix.util.CCLogger;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Database model for launch items.
 */

@DatabaseTable(tableName = "launch_items")
public class LaunchItem extends SyncObject implements Parcelable, INavigable {
    private static final String TAG = "LaunchItem";

    public LaunchItem() {
        super();
    }

    public LaunchItem(Parcel in) {
        super(in);
    }

    public static boolean hasViewableItem(@NonNull String launchItemUrl) {
        // The given url is matched anywhere inside the stored url through LIKE. A null or empty
        // result gives false, and when several rows match only the first row's oid decides
        // permission.
        List<LaunchItem> result = SyncObject.findByCriteria(LaunchItem.class, "url LIKE ?", "%" + launchItemUrl + "%");
        return (result != null && result.size() != 0 && GroupRestriction.isUserAllowedToViewEntity("launch_items", result.get(0).getOid()));
    }

    public static List<LaunchItem> getAllViewableItems() {
        String rawQuery = GroupRestriction.getRawQueryForEntity("launch_items");
        // The restriction query gets an ORDER BY appended, so launch buttons come back in
        // ascending sequence_number order.
        return SyncObject.findByRawQuery(LaunchItem.class, rawQuery + " ORDER BY sequence_number ASC");
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Extends the parent's map, so the inherited columns come first and these keys follow in
        // insertion order.
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put("name", String.class);
        properties.put("display_name", String.class);
        properties.put("url", String.class);
        properties.put("sequence_number", Integer.class);
        properties.put("icon_name", String.class);
        properties.put("auth_required", Boolean.class);
        properties.put("app_url", String.class);
        properties.put("dynamic_url", String.class);
        return properties;
    }

    @Override
    public Set<String> propertyNames() {
        // Rebuilds the whole map on every call; propertyType does the same, and it returns null
        // for an unknown name.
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

    public String getDisplayName() {
        return getAsString("display_name");
    }

    public void setDisplayName(String display_name) {
        put("display_name", display_name);
    }

    /**
     * @return the intent that opens the item's url, as {@link IntentBuilder#buildIntentFromUrl} builds it (a PDF is
     * downloaded and handed to a viewer instead), or null when nothing opens it
     */
    @Nullable
    public Intent getIntent(Context context) {
        try {
            return new IntentBuilder().buildIntentFromUrl(context, getUrl());
        } catch (NullIntentException e) {
            return null;
        }
    }

    @Override
    public String getUrl() {
        String url = getAsString("url");
        // A missing url becomes an empty string, so getIntent never hands null to IntentBuilder.
        return (url == null) ? "" : url;
    }

    public void setUrl(String url) {
        put("url", url);
    }

    public int getSequenceNumber() {
        return getAsIntPrimitive("sequence_number");
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        put("sequence_number", sequenceNumber);
    }

    public void setIconName(String iconName) {
        put("icon_name", iconName);
    }

    public String getIconName() {
        return getAsString("icon_name");
    }

    public boolean isLocked() {
        // Locked means auth_required is set. The Boolean is unboxed here, so a null from
        // getAsBoolean would throw.
        return getAuthRequired();
    }

    public Boolean getAuthRequired() {
        return getAsBoolean("auth_required");
    }

    public void setAuthRequired(Boolean required) {
        put("auth_required", required);
    }

    public String getAppUrl() {
        return getAsString("app_url");
    }

    public void setAppUrl(String appUrl) {
        put("app_url", appUrl);
    }

    public String getDynamicUrl() {
        return getAsString("dynamic_url");
    }

    public void setDynamicUrl(String dynamicUrl) {
        put("dynamic_url", dynamicUrl);
    }

    @Override
    public String toString() {
        return getFormattedValues("oid", "name", "display_name", "icon_name", "sequence_number", "url", "auth_required");
    }

    /**
     * Return a suitable loadable for this LaunchItem's icon.
     *
     * @param resources May be null. Used to look up the tint color for a tintable icon.
     *                  If null, no tint will be applied.
     * @return A loadable, or null if none could be resolved or generated.
     */
    public ILoadable getLoadable(Resources resources) {
        // The themed key is "ic_" plus icon_name; for example, "map" gives "ic_map", which names
        // the fallback string resource.
        return getLoadable(getIconName(), getThemedIconName(), resources);
    }

    @Nullable
    public static ILoadable getLoadable(String iconName, String iconThemedKey, Resources resources) {
        JSONObject icon = ResourceProxy.getThemedImageJsonForKey(iconName);
        int iconSideLength;

        // Generate default
        ILoadable defaultLoadable = null;
        int defaultResId = 0;
        // Sizing uses the application context's density, not the resources argument; that argument
        // only supplies the tint.
        Resources localResources = ApplicationDelegate.getContext().getResources();
        boolean isTabletSizeBucket = ApplicationDelegate.isTablet();
        int size = BucketUtil.DisplayBucket.valueOf(localResources.getDisplayMetrics().densityDpi).value();
        // The side length depends on tablet or phone and on the density bucket. Both the fallback
        // and the themed icon are square at this size.
        iconSideLength = LoadableDisplayMetrics.iconDimension(isTabletSizeBucket, size);
        try {
            // Looks up a field of R.string named by the themed key. getInt ignores its argument
            // because the field is static, and an unknown name falls back to R.string.ic_compass.
            Field defaultResField = R.string.class.getDeclaredField(iconThemedKey);
            defaultResId = defaultResField.getInt(iconThemedKey);
        } catch (ReflectiveOperationException e) {
            CCLogger.log(TAG, "getLoadable:", "failed to generate default for " + iconThemedKey);
            defaultResId = R.string.ic_compass;
        }
        try {
            // The resource is a format string that takes the lowercase density bucket name. The
            // formatted result is handed to ThemedLoadable as the fallback icon key.
            String toReturnStr = localResources.getString(
                    defaultResId,
                    BucketUtil.DisplayBucket.valueOf(localResources.getDisplayMetrics().densityDpi).toString().toLowerCase(Locale.ENGLISH));
            defaultLoadable = new ThemedLoadable(toReturnStr);
            defaultLoadable = new SizedLoadable(defaultLoadable, null, iconSideLength, iconSideLength);
        } catch (Resources.NotFoundException e) {
            // When this resource is missing, defaultLoadable stays null. The method then returns
            // null if no themed entry exists either.
            CCLogger.error(TAG, "getLoadable:", "failed to generate fallback for " + defaultResId, e);
        }

        // If icon asset exists in the ResourcePack, layer on a ThemedLoadable with fallback
        if (icon != null) {
            ThemedLoadable themed = new ThemedLoadable(icon);

            // Size the loadable
            SizedLoadable loadable = new SizedLoadable(themed, defaultLoadable, iconSideLength, iconSideLength);
            // Tint applies only when resources were passed and the sized image reports itself as
            // tintable.
            if (resources != null && loadable.isTintable()) {
                loadable.setThemedTintColor(resources.getColor(R.color.event_icons_tint));
            }
            return loadable;
        } else {
            return defaultLoadable;
        }
    }

    public String getAssetPath() {
        JSONObject icon = ResourceProxy.getThemedImageJsonForKey(getIconName());
        // A themed entry without a path yields an empty string; null means there is no entry for
        // the icon name.
        return (icon != null) ? icon.optString("path") : null;
    }

    public String getAssetUrl() {
        JSONObject icon = ResourceProxy.getThemedImageJsonForKey(getIconName());
        return (icon != null) ? icon.optString("uri") : null;
    }

    public String getThemedIconName() {
        // A null icon name gives "ic_null", which fails the reflection lookup and so gets the
        // compass fallback.
        return "ic_" + getIconName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LaunchItem> CREATOR
            = new Creator<LaunchItem>() {
        @Override
        public LaunchItem createFromParcel(Parcel in) {
            // Reading the fields is left to SyncObject's Parcel constructor.
            return new LaunchItem(in);
        }

        @Override
        public LaunchItem[] newArray(int size) {
            return new LaunchItem[size];
        }
    };
}

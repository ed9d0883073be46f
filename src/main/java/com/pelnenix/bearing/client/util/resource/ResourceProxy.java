package com.pelnenix.bearing.client.util.resource;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.PendingLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;
import com.pelnenix.util.CCLogger;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The resources of a themed screen: colours and images named in the theme JSON of its {@link ThemeContext}
 * (for the event, {@link EventThemeContext}: {@code {"theme": {"colors": {name: colour}, "images": {key: {path, uri, tintable}}}}})
 * replace the app's resources of the same name; everything else comes from the app's resources.
 * <br/>
 * A theme colour is a JSON object with a colour string ({@code hex}, {@code value} or {@code color}: "#RRGGBB" or
 * "#AARRGGBB") or with the components {@code red, green, blue[, alpha]} (0-255, or 0.0-1.0 fractions).
 * The image keys are the icon names; the app's fallback for key {@code k} is the drawable {@code k}, or the string
 * {@code ic_k} / {@code k} holding the bundled asset path with a {@code %s} for the density bucket.
 */
public class ResourceProxy extends ResourceProxyBase {

    private static final String TAG = "ResourceProxy";

    private final ThemeContext themeContext;

    public ResourceProxy(@NonNull Resources resources, @NonNull ThemeContext themeContext) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.themeContext = themeContext;
    }

    /**
     * @return the image JSON ({@code path}, {@code uri}, {@code tintable}, ...) of the event theme for the key, or null
     */
    @Nullable
    public static JSONObject getThemedImageJsonForKey(@Nullable String key) {
        return getDrawableAssetJsonForKey(com.pelnenix.bearing.client.model.Theme.getThemeAsJson(), key);
    }

    @Nullable
    static JSONObject getDrawableAssetJsonForKey(@Nullable JSONObject theme, @Nullable String key) {
        JSONObject images = theme == null ? null : section(theme, "images");
        if (images == null || TextUtils.isEmpty(key)) {
            return null;
        }
        JSONObject image = images.optJSONObject(key);
        // an app image key "ic_<name>" is themed under the icon name
        return image == null && key.startsWith("ic_") ? images.optJSONObject(key.substring(3)) : image;
    }

    @Nullable
    static JSONObject getColorJsonForKey(@Nullable JSONObject theme, @Nullable String key) {
        JSONObject colors = theme == null ? null : section(theme, "colors");
        return colors == null || TextUtils.isEmpty(key) ? null : colors.optJSONObject(key);
    }

    @Nullable
    private static JSONObject section(@NonNull JSONObject theme, String name) {
        JSONObject inner = theme.optJSONObject("theme");
        return (inner != null ? inner : theme).optJSONObject(name);
    }

    /**
     * @return the image for the key: the themed image with the app's image as its fallback, or whichever exists
     */
    @Nullable
    public ILoadable getLoadable(@Nullable String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ILoadable fallback = getAppLoadable(key);
        JSONObject image = getDrawableAssetJsonForKey(themeContext.getProxyResourceCache(), key);
        if (image == null) {
            return fallback;
        }
        ThemedLoadable themed = new ThemedLoadable(image);
        return fallback != null ? new PendingLoadable(themed, fallback) : themed;
    }

    @Nullable
    private ILoadable getAppLoadable(@NonNull String key) {
        int drawableId = resourceId(R.drawable.class, key);
        if (drawableId != 0) {
            return new ResLoadable(drawableId);
        }
        int stringId = resourceId(R.string.class, "ic_" + key);
        if (stringId == 0) {
            stringId = resourceId(R.string.class, key);
        }
        if (stringId == 0) {
            return null;
        }
        return new ThemedLoadable(getString(stringId, BucketUtil.getDisplayBucket().toString().toLowerCase(Locale.ENGLISH)));
    }

    private static int resourceId(Class<?> type, String name) {
        try {
            return type.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /**
     * @param resId the resource naming the image key (its entry name)
     * @return whether the theme marks that image tintable
     */
    public boolean isTintableForImageKey(int resId) {
        String key = entryName(resId);
        JSONObject image = getDrawableAssetJsonForKey(themeContext.getProxyResourceCache(), key);
        return image != null && image.optBoolean("tintable");
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        return getColor(id, null);
    }

    @Override
    public int getColor(int id, @Nullable Theme theme) throws NotFoundException {
        SparseIntArray cache = themeContext.getColorCache();
        int index = cache.indexOfKey(id);
        if (index >= 0) {
            return cache.valueAt(index);
        }
        Integer themed = getThemedColor(entryName(id));
        if (themed == null) {
            return super.getColor(id, theme);
        }
        cache.put(id, themed);
        return themed;
    }

    /**
     * @return the theme colour of the name, else the app's colour resource of the name
     */
    @Override
    public int getColor(String name) {
        Integer themed = getThemedColor(name);
        if (themed != null) {
            return themed;
        }
        int id = resourceId(R.color.class, name);
        return id != 0 ? super.getColor(id, null) : super.getColor(name);
    }

    @Nullable
    private Integer getThemedColor(@Nullable String name) {
        JSONObject color = getColorJsonForKey(themeContext.getProxyResourceCache(), name);
        if (color == null) {
            return null;
        }
        for (String key : new String[]{"hex", "value", "color"}) {
            String value = color.optString(key);
            if (!TextUtils.isEmpty(value) && !color.isNull(key)) {
                try {
                    return Color.parseColor(value.startsWith("#") ? value : "#" + value);
                } catch (IllegalArgumentException e) {
                    CCLogger.warn(TAG, "getThemedColor", "bad colour " + value + " for " + name);
                    return null;
                }
            }
        }
        if (!color.has("red")) {
            return null;
        }
        boolean fractions = color.opt("red") instanceof Double || color.opt("green") instanceof Double
                || color.opt("blue") instanceof Double || color.opt("alpha") instanceof Double;
        return Color.argb(component(color, "alpha", fractions), component(color, "red", fractions),
                component(color, "green", fractions), component(color, "blue", fractions));
    }

    private static int component(JSONObject color, String key, boolean fractions) {
        double value = color.optDouble(key, fractions ? 1.0 : 255.0);
        return (int) Math.max(0, Math.min(255, Math.round(fractions ? value * 255 : value)));
    }

    @Nullable
    private String entryName(int resId) {
        try {
            return resId == 0 ? null : getResourceEntryName(resId);
        } catch (NotFoundException e) {
            return null;
        }
    }
}

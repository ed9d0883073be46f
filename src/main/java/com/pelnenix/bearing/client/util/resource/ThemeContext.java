/*
 * Holds per-theme state: a theme JSON object plus int-keyed caches of themed drawables and colors,
 * which clear() empties together. The drawable cache exists from construction, while the color
 * cache is created on first request.
 */
package com.pelnenix.bearing.client.util.resource;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;

import org.json.JSONObject;

public class ThemeContext {

    protected JSONObject theme;

    protected SparseArray<ThemedLoadable> drawables;
    protected SparseIntArray colorsArray;

    public ThemeContext() {
        drawables = new SparseArray<ThemedLoadable>();
    }

    /**
     * The base implementation has no proxy resource cache.
     *
     * @return [JSONObject] or null
     */
    @Nullable
    protected JSONObject getProxyResourceCache() {
        return null;
    }

    @NonNull
    protected SparseIntArray getColorCache() {
        // The color cache is created lazily, so a context that never asks for colors holds no
        // array, and clear() has to null-check it.
        if (colorsArray == null) {
            colorsArray = new SparseIntArray();
        }
        return colorsArray;
    }

    protected SparseArray<ThemedLoadable> getDrawableCache() {
        return drawables;
    }

    public void clear() {
        if (colorsArray != null) {
            colorsArray.clear();
        }
        drawables.clear();
        // The theme is reset to null as well, so after clear() the context holds neither theme
        // data nor cached entries.
        theme = null;
    }
}

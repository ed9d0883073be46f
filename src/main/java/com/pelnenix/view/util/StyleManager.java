package com.pelnenix.view.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.SingleDrawableProcessor;
import com.pelnenix.view.IThemeable;

/**
 * Reads the style attributes of the themed views and applies them. A view's style values map a
 * {@link StyleConstants} key to a colour, drawable or image-key resource id; the colours and images are resolved
 * through the view's resources, which on a themed screen are a {@link ResourceProxy} that answers with the theme's.
 */
public abstract class StyleManager {

    /**
     * @param styles          the view's styled attributes
     * @param indexToConstant attribute index in {@code styles} → {@link StyleConstants} key
     * @return {@link StyleConstants} key → resource id, for the attributes the view sets
     */
    @NonNull
    public static SparseArray<Integer> initializeStyle(Context context, @Nullable TypedArray styles, View view,
                                                       @NonNull SparseArray<Integer> indexToConstant) {
        SparseArray<Integer> values = new SparseArray<>();
        if (styles == null) {
            return values;
        }
        for (int i = 0; i < indexToConstant.size(); i++) {
            int index = indexToConstant.keyAt(i);
            int resId = styles.hasValue(index) ? styles.getResourceId(index, 0) : 0;
            if (resId != 0) {
                values.put(indexToConstant.valueAt(i), resId);
            }
        }
        return values;
    }

    /** Sets the view's background from its {@link StyleConstants#BACKGROUND} colour or drawable. */
    public static void refreshBackgroundForView(@NonNull View view, @Nullable SparseArray<Integer> values) {
        if (values == null || values.get(StyleConstants.BACKGROUND) == null) {
            return;
        }
        int resId = values.get(StyleConstants.BACKGROUND);
        if (isColor(view.getResources(), resId)) {
            view.setBackgroundColor(view.getResources().getColor(resId));
        } else {
            view.setBackground(getImage(StyleConstants.BACKGROUND, view, values));
        }
    }

    /** @return the colour or drawable of the style key, or null when the view doesn't set it */
    @Nullable
    public static Drawable getImage(int styleConstant, @NonNull View view, @Nullable SparseArray<Integer> values) {
        Integer resId = values == null ? null : values.get(styleConstant);
        if (resId == null) {
            return null;
        }
        Resources resources = view.getResources();
        if (isColor(resources, resId)) {
            return new ColorDrawable(resources.getColor(resId));
        }
        return resources.getDrawable(resId, view.getContext().getTheme());
    }

    /**
     * Sets the background, then requests the view's themed image ({@link StyleConstants#IMAGE_KEY}, whose resource
     * entry name is the theme's image key); the image is handed to {@link IThemeable#setThemedImage} once loaded.
     */
    public static void loadTheme(@NonNull View view, @Nullable SparseArray<Integer> values) {
        refreshBackgroundForView(view, values);
        Integer keyId = values == null ? null : values.get(StyleConstants.IMAGE_KEY);
        if (keyId == null || !(view instanceof IThemeable) || !(view.getResources() instanceof ResourceProxy)) {
            return;
        }
        ResourceProxy resources = (ResourceProxy) view.getResources();
        ILoadable loadable = resources.getLoadable(resources.getResourceEntryName(keyId));
        BitmapHandler handler = loadable == null ? null : new BitmapHandlerFactory(view.getContext()).getBitmapHandler();
        // the image itself when it is on the device, else a placeholder until it is downloaded
        Drawable drawable = handler == null ? null : handler.load(loadable, view, new SingleDrawableProcessor());
        if (drawable != null) {
            ((IThemeable) view).setThemedImage(drawable);
        }
    }

    /**
     * @return a drawable showing the {@link StyleConstants#STATE_SELECTED} image when the view is selected, pressed
     * or checked, and the {@link StyleConstants#STATE_UNSELECTED} image otherwise
     */
    @NonNull
    public static Drawable loadThemedStates(@NonNull View view, @Nullable SparseArray<Integer> values) {
        StateListDrawable states = new StateListDrawable();
        Drawable selected = getImage(StyleConstants.STATE_SELECTED, view, values);
        Drawable unselected = getImage(StyleConstants.STATE_UNSELECTED, view, values);
        if (selected != null) {
            states.addState(new int[]{android.R.attr.state_selected}, selected);
            states.addState(new int[]{android.R.attr.state_pressed}, selected);
            states.addState(new int[]{android.R.attr.state_checked}, selected);
        }
        if (unselected != null) {
            states.addState(new int[]{}, unselected);
        }
        return states;
    }

    /** @return the colour with its alpha multiplied by {@code alpha} (0 to 1) */
    public static int applyAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Applies the theme again to every themed view in the tree (e.g. after the theme changed). */
    public static void refreshColorValues(@Nullable View view) {
        if (view instanceof IThemeable) {
            ((IThemeable) view).refreshThemeValues();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshColorValues(group.getChildAt(i));
            }
        }
    }

    private static boolean isColor(Resources resources, int resId) {
        try {
            return "color".equals(resources.getResourceTypeName(resId));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}

/*
 * Reads a background and a text colour id from the StyledMaterialButton attributes at
 * construction. It applies them at once and again on each refreshThemeValues call. The background
 * colour becomes the button's tint list rather than its background drawable, and the themed image
 * is the button's icon.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.google.android.material.button.MaterialButton;
import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A Material button whose fill and text take the theme's colours.
 */
public class StyledMaterialButton extends MaterialButton implements IThemeable {

    protected SparseArray<Integer> styleValues;

    public StyledMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        SparseArray<Integer> attrMap = new SparseArray<>();
        attrMap.put(0, StyleConstants.BACKGROUND);
        attrMap.put(1, StyleConstants.TEXT_COLOR);
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledMaterialButton);
        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);
        styles.recycle();
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode()) {
            return;
        }
        // The fill is set as a tint so the Material shape background stays in place. The id must
        // name a colour, since getColor is applied to it without the type check
        // StyleManager.refreshBackgroundForView makes.
        if (styleValues.get(StyleConstants.BACKGROUND) != null) {
            setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(styleValues.get(StyleConstants.BACKGROUND))));
        }
        if (styleValues.get(StyleConstants.TEXT_COLOR) != null) {
            setTextColor(getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)));
        }
    }

    @Override
    public Drawable getThemedImage() {
        return getIcon();
    }

    @Override
    public void setThemedImage(Drawable image) {
        // An image delivered by StyleManager.loadTheme is shown as the button's icon, not its
        // background.
        setIcon(image);
    }
}

/*
 * Reads background, text and tint colour ids from the StyledLinearLayout attributes at
 * construction. Only the background is applied here, after inflation and on every
 * refreshThemeValues call; the text and tint entries stay in styleValues for subclasses.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A LinearLayout with a themed background; subclasses also read its text and tint colours.
 */
public class StyledLinearLayout extends LinearLayout implements IThemeable {

    protected SparseArray<Integer> styleValues;

    public StyledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        SparseArray<Integer> attrMap = new SparseArray<>();
        attrMap.put(0, StyleConstants.BACKGROUND);
        attrMap.put(1, StyleConstants.TEXT_COLOR);
        attrMap.put(2, StyleConstants.TINT_COLOR);
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledLinearLayout);
        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);
        styles.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The background is first set once the layout and its children are inflated; a layout
        // built in code never gets this call, so it is themed only when refreshThemeValues is
        // called.
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode()) {
            return;
        }
        StyleManager.refreshBackgroundForView(this, styleValues);
    }

    @Override
    public Drawable getThemedImage() {
        // The background doubles as the themed image, so an image from StyleManager.loadTheme
        // replaces the background it has just set.
        return getBackground();
    }

    @Override
    public void setThemedImage(Drawable image) {
        setBackground(image);
    }
}

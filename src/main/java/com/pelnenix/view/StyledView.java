/*
 * Gives a plain View a themed background from a single XML attribute, index 0 of its styleable
 * array. The constructor has StyleManager build styleValues. After inflation, refreshThemeValues
 * asks StyleManager to refresh the background. Themed images are ignored.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A View whose background is themed, using styles indicated by the
 * resource file.
 */
public class StyledView extends View implements IThemeable {

    protected SparseArray<Integer> styleValues;

    public StyledView(Context context, AttributeSet attrs) {
        super(context, attrs);

        /** set the attribute constants for Styled View
         */
        SparseArray<Integer> attrMap = new SparseArray<Integer>();

        attrMap.put(0, StyleConstants.BACKGROUND);

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledView);

        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        // In the layout editor the view stays unstyled.
        if (isInEditMode()) {
            return;
        }
        StyleManager.refreshBackgroundForView(this, styleValues);

    }

    @Override
    public void setThemedImage(Drawable image) {

    }

    @Override
    public Drawable getThemedImage() {
        return null;
    }

}

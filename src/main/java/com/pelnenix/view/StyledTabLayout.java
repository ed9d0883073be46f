/*
 * Themes a material TabLayout's background, tab text colors and selected-tab indicator from XML
 * attributes. The constructor sets the elevation from a dimension resource and maps styleable
 * indices to StyleManager keys. It then stores the resulting styleValues and applies them at once.
 * In the layout editor it stops before any of this. The view has no themed image.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.pelnenix.bearing.R;
import com.pelnenix.util.RGBColor;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;
import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout whose background, tab text and indicator colors are themed.
 */
public class StyledTabLayout extends TabLayout implements IThemeable {

    protected SparseArray<Integer> styleValues;

    public StyledTabLayout(Context context, AttributeSet attrs){

        super(context, attrs);

        if(isInEditMode()) {
            return;
        }

        SparseArray<Integer> attrMap = new SparseArray<Integer>();

        attrMap.put(0, StyleConstants.BACKGROUND);
        attrMap.put(1, StyleConstants.TAB_INDICATOR_COLOR);
        attrMap.put(2, StyleConstants.TEXT_COLOR);

        setElevation(getResources().getDimension(R.dimen.app_bar_elevation));

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledTabLayout);

        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);

        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        // Each of the three colors is applied only when its key has a value, so unset attributes
        // keep the TabLayout defaults.
        if (!isInEditMode() && styleValues != null) {
            // Sets the background color
            if (styleValues.get(StyleConstants.BACKGROUND) != null) {
                setBackgroundColor(getResources().getColor(styleValues.get(StyleConstants.BACKGROUND)));
            }
            if(styleValues.get(StyleConstants.TEXT_COLOR) != null) {
                int color = getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR));
                // setTabTextColors takes the normal color first, so unselected tabs get the
                // 0.7-adjusted copy and the selected tab gets the full text color.
                int darkenedColor = RGBColor.adjustAlpha(color, 0.7f);
                setTabTextColors(darkenedColor, color);
            }

            if(styleValues.get(StyleConstants.TAB_INDICATOR_COLOR) != null) {
                setSelectedTabIndicatorColor(getResources().getColor(styleValues.get(StyleConstants.TAB_INDICATOR_COLOR)));
            }
        }
    }

    @Override
    public Drawable getThemedImage() {
        return null;
    }

    @Override
    public void setThemedImage(Drawable image) {
    }
}

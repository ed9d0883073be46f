/*
 * Reads a background and a tint colour resource id from the view's StyledImageView attributes into
 * styleValues once, at construction. It applies them at the end of construction and again whenever
 * refreshThemeValues is called, for example by StyleManager.refreshColorValues walking the view
 * tree.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * An ImageView with a themed background and a themed tint of its image.
 */
public class StyledImageView extends AppCompatImageView implements IThemeable {

    /**
     * Maps each StyleConstants key to a resource id. A key is present only when its attribute is
     * set to a nonzero resource id, so a missing key means that property is left alone.
     */
    protected SparseArray<Integer> styleValues;

    public StyledImageView(Context context) {
        this(context, null);
    }

    public StyledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SparseArray<Integer> attrMap = new SparseArray<>();
        // These keys are positions in the R.styleable.StyledImageView array, so they must follow
        // that array's attribute order.
        attrMap.put(0, StyleConstants.BACKGROUND);
        attrMap.put(1, StyleConstants.TINT_COLOR);
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledImageView);
        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);
        styles.recycle();
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode()) {
            return;
        }
        StyleManager.refreshBackgroundForView(this, styleValues);
        if (styleValues.get(StyleConstants.TINT_COLOR) != null) {
            // SRC_IN paints the whole image in the tint colour and keeps only its alpha. The id is
            // resolved through the view's resources, so a themed ResourceProxy yields the theme's
            // colour.
            setColorFilter(getResources().getColor(styleValues.get(StyleConstants.TINT_COLOR)), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public Drawable getThemedImage() {
        return getDrawable();
    }

    @Override
    public void setThemedImage(Drawable image) {
        setImageDrawable(image);
    }
}

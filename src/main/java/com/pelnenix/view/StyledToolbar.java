/*
 * Themes an AppCompat Toolbar's background, title color and overflow icon from XML attributes. The
 * attribute-set constructors map styleable indices to StyleManager keys and store the returned
 * styleValues. After inflation, refreshThemeValues lets StyleManager.loadTheme apply the theme,
 * then sets the title color and tints the overflow icon. The themed image is the toolbar
 * background. The Context-only constructor leaves styleValues null, so a refresh passes null to
 * loadTheme and skips the title and icon steps.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

public class StyledToolbar extends Toolbar implements IThemeable {

    protected SparseArray<Integer> styleValues;

    public StyledToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initStyleAttributes(attrs, context);
    }

    public StyledToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initStyleAttributes(attrs, context);
    }

    protected void initStyleAttributes(AttributeSet attrs, Context context) {
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledToolbar);
        if (styles == null) {
            return;
        }

        /* set the attribute constants for Styled Toolbar
         */
        SparseArray<Integer> attrMap = new SparseArray<>();

        // Index 0 maps to the background, index 1 to the overflow icon tint and index 2 to the
        // title color.
        attrMap.put(0, StyleConstants.BACKGROUND);
        attrMap.put(1, StyleConstants.TINT_COLOR);
        attrMap.put(2, StyleConstants.TEXT_COLOR);

        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        refreshThemeValues();
    }


    public StyledToolbar(Context context) {
        super(context);
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode()) {
            return; // disable styles in layout editor
        }

        StyleManager.loadTheme(this, styleValues);

        if (styleValues != null) {
            if (styleValues.get(StyleConstants.TEXT_COLOR) != null) {
                this.setTitleTextColor(getContext().getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)));
            }

            if (styleValues.get(StyleConstants.TINT_COLOR) != null) {
                Drawable overflowIcon = getOverflowIcon();

                if (overflowIcon != null) {
                    // Wrapping and mutating give this toolbar its own drawable state, so the tint
                    // does not spread to other users of the same icon; setOverflowIcon then
                    // installs the wrapped copy.
                    overflowIcon = DrawableCompat.wrap(overflowIcon);
                    DrawableCompat.setTint(overflowIcon.mutate(), getContext().getResources().getColor(styleValues.get(StyleConstants.TINT_COLOR)));
                    setOverflowIcon(overflowIcon);
                }
            }
        }
    }

    @Override
    public void setThemedImage(Drawable image) {
        this.setBackground(image);
    }

    @Override
    public Drawable getThemedImage() {
        return this.getBackground();
    }
}

/*
 * Extends RelativeLayout with a themed background, optional tiling, opacity and tint, all read
 * from XML attributes. Each attribute-set constructor reads the styleable array and maps its
 * indices to style keys. StyleManager turns that map into the styleValues the other methods
 * consult. After inflation, refreshThemeValues hands styleValues to StyleManager.loadTheme.
 * setThemedImage then tiles, tints and installs a drawable as the background. The Context-only
 * constructor skips all of this, so styleValues stays null and tiled stays false.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A RelativeLayout which is themed, using styles indicated by the
 * resource file.
 */
public class StyledRelativeLayout extends RelativeLayout implements IThemeable {
    
    /**
     * A map that contains all the style attributes (and its corresponding array index that was retrieved from the TypedArray)
     */
    protected SparseArray<Integer> styleValues;

    /**
     * Whether a bitmap background repeats in both directions; it is read from styleable index 2
     * and is false by default.
     */
    protected boolean tiled;

    public StyledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    
        initStyleAttributes(attrs, context);
    }
    
    public StyledRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initStyleAttributes(attrs, context);
    }
    
    protected void initStyleAttributes(AttributeSet attrs, Context context) {
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledRelativeLayout);
        // When no styled attributes come back, tiled stays false and styleValues stays null.
        if (styles == null) {
            return;
        }
        
        tiled = styles.getBoolean(2, false);
        
        /* set the attribute constants for Styled View Group
         */
        SparseArray<Integer> attrMap = new SparseArray<Integer>();
        
        // Keys are indices in the StyledRelativeLayout styleable array and values are
        // StyleConstants keys; StyleManager uses this map to fill styleValues.
        attrMap.put(1, StyleConstants.BACKGROUND);
        attrMap.put(4, StyleConstants.IMAGE_KEY);
        attrMap.put(3, StyleConstants.TINT_COLOR);
        
        // Alpha is applied to the view directly here, not through StyleManager.
        initAlpha(styles);
        
        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);
        
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Runs once the children are inflated, so the theme is applied to the finished layout.
        refreshThemeValues();
    }
    
    private void initAlpha(TypedArray styles) {
        // Index 0 holds the alpha; when it is absent the value defaults to 1, fully opaque.
        float alpha = styles.getFloat(0, 1);
        setAlpha(alpha);
    }

    public StyledRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public void refreshThemeValues() {
        
        if(isInEditMode()){
            return; // disable styles in layout editor
        }
        
        StyleManager.loadTheme(this, styleValues);
    }

    @Override
    public void setThemedImage(Drawable image) {
        //WillNotDraw makes the onDraw function not be called
        this.setWillNotDraw(image == null);
        
        /* if it's a tilable background */
        if (image instanceof BitmapDrawable) {
            // Only a BitmapDrawable gets tile modes; any other drawable is used as it is.
            BitmapDrawable background = (BitmapDrawable) image;
            if (tiled) {
                background.setTileModeX(Shader.TileMode.REPEAT);
                background.setTileModeY(Shader.TileMode.REPEAT);
            }
        }
        
        // The tint is applied before setBackground, so the background is drawn already filtered.
        tintDrawable(image);

        setBackground(image);
    }

    private void tintDrawable(Drawable image) {
        // Tinting needs both an image key and a tint color in styleValues; if either is missing,
        // the drawable is left untouched.
        if(image != null && styleValues != null && styleValues.get(StyleConstants.IMAGE_KEY) != null && styleValues.get(StyleConstants.TINT_COLOR) != null) {
            int tintRes = styleValues.get(StyleConstants.TINT_COLOR);
            Resources r = getResources();
            
            // Preventing NPE here
            if (r != null) {
                
                // only tint when the resources mark this image key as tintable
                if (r instanceof ResourceProxy && ((ResourceProxy) r).isTintableForImageKey(styleValues.get(StyleConstants.IMAGE_KEY))) {
                    // tintRes is a color resource id, and a resolved color of 0 skips the filter.
                    // With MULTIPLY, a tint of 0xFF808080 turns a white pixel's channels from 0xFF
                    // to 0x80.
                    int color = r.getColor(tintRes);
                    if (color != 0) {
                        image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        }
    }

    @Override
    public Drawable getThemedImage() {
        return getBackground();
    }
}

/*
 * Frame layout whose background image comes from StyleManager.loadTheme, optionally tiled and
 * tinted. The constructor reads the tiled flag and the background, image key and tint color
 * entries from one attribute array. setThemedImage sets bitmap tiling, then tints through
 * tintDrawable, then installs the drawable as the background.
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
import android.widget.FrameLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

public class StyledFrameLayout extends FrameLayout implements IThemeable {

	public StyledFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.StyledFrameLayout);
		// Attribute 1 turns on repeat tiling for bitmap backgrounds; it defaults to off.
		this.tiled = a.getBoolean(1, false);
		
		SparseArray<Integer> styleKeys = new SparseArray<Integer>();
		styleKeys.put(0, com.pelnenix.view.util.StyleConstants.BACKGROUND);
		styleKeys.put(3, com.pelnenix.view.util.StyleConstants.IMAGE_KEY);
		styleKeys.put(2, com.pelnenix.view.util.StyleConstants.TINT_COLOR);
		this.styleValues = StyleManager.initializeStyle(getContext(), a, this, styleKeys);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refreshThemeValues();
	}	

    @Override
    public void refreshThemeValues(){
        if(isInEditMode()){
            return;
        }
        
        StyleManager.loadTheme(this, styleValues);
    }
       
	@Override
	public void setThemedImage(Drawable drawable) {
		// Tiling is set only for bitmaps and repeats on both axes; other drawable types are used
		// as given.
		if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (tiled) {
                bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
                bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
            }
        }
        tintDrawable(drawable);
        setBackgroundDrawable(drawable);
	}

	private void tintDrawable(Drawable drawable) {
        // Tinting needs a drawable plus both an image key and a tint color; if any is missing, the
        // image stays untinted.
        if (drawable == null || styleValues.get(StyleConstants.IMAGE_KEY) == null || styleValues.get(StyleConstants.TINT_COLOR) == null) {
            return;
        }

        int tintColor = styleValues.get(StyleConstants.TINT_COLOR);
        Resources res = getResources();
        // Only resources that are a ResourceProxy and report this image key as tintable get a
        // tint; plain Resources never do.
        if (res != null && res instanceof ResourceProxy && ((ResourceProxy) res).isTintableForImageKey(styleValues.get(StyleConstants.IMAGE_KEY))) {
            int resolvedColor = res.getColor(tintColor);
            // A resolved 0 is fully transparent, and under MULTIPLY it would make the image
            // invisible, so it is skipped.
            if (resolvedColor != 0) {
                drawable.setColorFilter(resolvedColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

	@Override
	public Drawable getThemedImage() {
		return this.getBackground();
	}
	
    protected boolean tiled;
	protected SparseArray<Integer> styleValues;
	
}

/*
 * Image button whose image is a state drawable built by StyleManager from the selected and
 * unselected style entries. refreshThemeValues runs StyleManager.loadTheme first and then sets the
 * state image. It runs in the constructor and afterwards only on explicit calls.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageButton;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleManager;

public class StyledImageButton extends ImageButton implements IThemeable{

	public StyledImageButton(Context context, AttributeSet attrs) {
		// Delegates so both constructors build the style map and refresh.
		this(context, attrs, 0);
	}
	
	public StyledImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		SparseArray<Integer> styleKeys = new SparseArray<Integer>();
		styleKeys.put(0, com.pelnenix.view.util.StyleConstants.STATE_SELECTED);
		styleKeys.put(1, com.pelnenix.view.util.StyleConstants.STATE_UNSELECTED);
		this._styleValues = StyleManager.initializeStyle(getContext(), 
				context.obtainStyledAttributes(attrs, R.styleable.StyledImageButton),
				this, styleKeys);
		
		refreshThemeValues();
	}

	@Override
	public void refreshThemeValues() {
		if(isInEditMode()){
			return;
		}
        
        StyleManager.loadTheme(this, _styleValues);
        setThemedImage(StyleManager.loadThemedStates(this, _styleValues));
	}

	@Override
	public void setThemedImage(Drawable drawable) {
		// The themed states go to the image content, not to the background as in StyledButton.
		setImageDrawable(drawable);
	}

	@Override
	public Drawable getThemedImage() {
		return getDrawable();
	}

	protected SparseArray<Integer> _styleValues;
}

/*
 * Button whose background and text color come from style values read from its XML attributes. Each
 * attribute constructor builds a map from attribute index to style key and hands it, with the
 * attribute array, to StyleManager.initializeStyle, then stores the returned values.
 * refreshThemeValues then sets a state background while keeping the padding, and applies the text
 * color.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

public class StyledButton extends Button implements IThemeable {

	public StyledButton(Context context) {
		super(context);
		// Without attributes the map is empty, so refreshes apply no text color.
		styleValues = new SparseArray<Integer>();
	}

	public StyledButton(Context context, AttributeSet attrs) {
		// The three-argument constructor already fills styleValues and refreshes; the block below
		// reads the attributes again and replaces that map.
		this(context, attrs, 0);

		SparseArray<Integer> styleKeys = new SparseArray<Integer>();
		styleKeys.put(1, com.pelnenix.view.util.StyleConstants.STATE_UNSELECTED);
		styleKeys.put(0, com.pelnenix.view.util.StyleConstants.STATE_SELECTED);
		styleKeys.put(2, com.pelnenix.view.util.StyleConstants.TEXT_COLOR);
		styleKeys.put(3, com.pelnenix.view.util.StyleConstants.TINT_COLOR);
		this.styleValues = StyleManager.initializeStyle(getContext(),
				context.obtainStyledAttributes(attrs, R.styleable.StyledButton), this, styleKeys);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refreshThemeValues();
	}

	public StyledButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		SparseArray<Integer> styleKeys = new SparseArray<Integer>();
		styleKeys.put(1, com.pelnenix.view.util.StyleConstants.STATE_UNSELECTED);
		styleKeys.put(0, com.pelnenix.view.util.StyleConstants.STATE_SELECTED);
		styleKeys.put(2, com.pelnenix.view.util.StyleConstants.TEXT_COLOR);
		styleKeys.put(3, com.pelnenix.view.util.StyleConstants.TINT_COLOR);
		this.styleValues = StyleManager.initializeStyle(getContext(),
				context.obtainStyledAttributes(attrs, R.styleable.StyledButton), this, styleKeys);
		
		// Applies the style during construction; onFinishInflate applies it again once inflation
		// finishes.
		refreshThemeValues();
	}
	
	@Override
	public void refreshThemeValues() {
		if(isInEditMode()){
			return;
		}
		
		setThemedImage(StyleManager.loadThemedStates(this, styleValues));

		// The stored value is a color resource id, resolved through the resources on each refresh.
		if(styleValues != null && styleValues.get(StyleConstants.TEXT_COLOR) != null){
			this.setTextColor(getContext().getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)));
		}
	}

	@Override
	public void setThemedImage(Drawable drawable) {
		int leftPadding = getPaddingLeft(), rightPadding = getPaddingRight(), topPadding = getPaddingTop(), bottomPadding = getPaddingBottom();

		this.setBackground(drawable);

		// setting the background resets the padding
		setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}

	@Override
	public Drawable getThemedImage() {
		return getBackground();
	}

	/**
	 * Keyed by StyleConstants values, and read by both refreshThemeValues and
	 * StyleManager.loadThemedStates.
	 */
	protected SparseArray<Integer> styleValues;
	
}

/*
 * Floating action button whose background drawable, background tint, ripple and icon tint come
 * from styled attributes. Constructors build a StyleManager value map from attribute indexes.
 * refreshThemeValues sets the state background while keeping the padding. It then uses the
 * BACKGROUND color for both the tint list and the ripple, and multiplies the icon by the
 * TEXT_COLOR color.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class StyledFloatingActionButton extends FloatingActionButton implements IThemeable {

	public StyledFloatingActionButton(Context context) {
		super(context);
		// Buttons created in code get an empty map, so neither the background color branch nor the
		// icon color branch runs on refresh.
		styleValues = new SparseArray<Integer>();
	}

	public StyledFloatingActionButton(Context context, AttributeSet attrs) {
		// Calls the superclass directly rather than the three-argument constructor, so no refresh
		// runs here and onFinishInflate applies the style.
		super(context, attrs, 0);

		SparseArray<Integer> styleKeys = new SparseArray<Integer>();
		styleKeys.put(0, com.pelnenix.view.util.StyleConstants.BACKGROUND);
		styleKeys.put(1, com.pelnenix.view.util.StyleConstants.TEXT_COLOR);
		this.styleValues = StyleManager.initializeStyle(getContext(),
				context.obtainStyledAttributes(attrs, R.styleable.StyledFloatingActionButton), this, styleKeys);
	}
	
	public StyledFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		SparseArray<Integer> styleKeys = new SparseArray<Integer>();
		styleKeys.put(0, com.pelnenix.view.util.StyleConstants.BACKGROUND);
		styleKeys.put(1, com.pelnenix.view.util.StyleConstants.TEXT_COLOR);
		this.styleValues = StyleManager.initializeStyle(getContext(),
				context.obtainStyledAttributes(attrs, R.styleable.StyledFloatingActionButton), this, styleKeys);
		
		refreshThemeValues();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refreshThemeValues();
	}

	@Override
	public void refreshThemeValues() {
		if(isInEditMode()){
			return;
		}
		
		setThemedImage(StyleManager.loadThemedStates(this, styleValues));
		if (styleValues != null && styleValues.get(StyleConstants.BACKGROUND) != null) {
			// One BACKGROUND color resource drives both the tint list and the ripple color.
			setBackgroundTintList(ColorStateList.valueOf(this.getContext().getResources().getColor(styleValues.get(StyleConstants.BACKGROUND))));
			setRippleColor(this.getContext().getResources().getColor(styleValues.get(StyleConstants.BACKGROUND)));
		}

		if (styleValues != null && styleValues.get(StyleConstants.TEXT_COLOR) != null) {
			Drawable draw = getDrawable();
			if (draw != null) {
				// mutate gives this view its own drawable state, so the filter does not spread to
				// other users of the same resource. MULTIPLY darkens the icon toward the color,
				// and a later refresh replaces the filter rather than stacking it.
				draw.mutate().setColorFilter(getContext().getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)), PorterDuff.Mode.MULTIPLY);
				this.setImageDrawable(draw);
			}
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

	protected SparseArray<Integer> styleValues;

}

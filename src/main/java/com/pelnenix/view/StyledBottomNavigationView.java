package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelnenix.bearing.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class StyledBottomNavigationView extends BottomNavigationView implements IThemeable{

	/**
	 * A value of -1 means no tint attribute was set, and refreshThemeValues then leaves the
	 * default colors.
	 */
	private int tint;

	public StyledBottomNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledBottomNavigationView);

		this.tint = a.getResourceId(0, -1);//use -1 as invalid resource id default instead of 0

		a.recycle();

	}

	@Override
	public void refreshThemeValues() {
		//TODO: this will not work for themes, must be implemented if StyledBottomNavigationView is used in themed way
		if (tint == -1) {
			return;
		}
		// ColorStateList uses the first matching state, so checked must come before the empty
		// catch-all.
		int [][] states = new int[][] {
				new int[] {android.R.attr.state_checked}, // checked
				new int[0]
		};

		// Each color lines up by index with the state at the same position above.
		int [] colors = new int[] {
				getResources().getColor(tint),
				getResources().getColor(R.color.cc_medium_dark_grey)
		};

		ColorStateList colorStateList = new ColorStateList(states, colors);

		setItemIconTintList(colorStateList);
		setItemTextColor(colorStateList);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Applies the tint once inflation has finished.
		refreshThemeValues();
	}

	@Override
	public Drawable getThemedImage() {
		return null;
	}

	@Override
	public void setThemedImage(Drawable drawable) {
		//TODO: consider implementing bottom bar background drawable
	}
}

/*
 * Button that marks its checked state by color-filtering its compound drawables with a checked or
 * unchecked color resource. Colors are stored as resource ids and resolved only when
 * setCheckedState runs. The setters therefore take effect on the next call to setCheckedState or
 * refreshThemeValues.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.ColorRes;

import com.pelnenix.bearing.R;

public class StyledCustomToggleButton extends Button implements IThemeable {
	private boolean ignoreUncheckedColor;
	@ColorRes int checkedColor;
	@ColorRes int uncheckedColor;
	private PorterDuff.Mode porterDuffMode;

	public StyledCustomToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources.Theme theme = context.getTheme();
		TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.StyledCustomToggleButton, 0, 0);
		// Attribute 0 decides whether unchecked drawables keep their own colors instead of getting
		// the unchecked tint.
		ignoreUncheckedColor = a.getBoolean(0, false);
		setCheckedColor(R.color.list_section_header_base);
		setUncheckedColor(R.color.cc_dark_grey);
		porterDuffMode = PorterDuff.Mode.SRC_ATOP;
		setTextColor(getResources().getColor(R.color.cc_medium_dark_grey));
	}

	public void setCheckedState(boolean checked) {
		this.setSelected(checked);
		Drawable[] drawables = getCompoundDrawables();
		// Covers all four compound drawable slots; empty slots are null and are skipped.
		for (Drawable drawable : drawables) {
			if (drawable != null) {
				if (checked) {
					drawable.setColorFilter(getResources().getColor(checkedColor), porterDuffMode);
				} else if (ignoreUncheckedColor) {
					// Clears any earlier checked filter so the drawable shows its own colors
					// again.
					drawable.setColorFilter(null);
				} else {
					drawable.setColorFilter(getResources().getColor(uncheckedColor), porterDuffMode);
				}
			}
		}
	}

	public void setCheckedColor(@ColorRes int color) {
		this.checkedColor = color;
	}

	public void setUncheckedColor(@ColorRes int color) {
		this.uncheckedColor = color;
	}

	@Override
	public void refreshThemeValues() {
		// Re-applies the filters for the current selected state, for example after the colors were
		// changed.
		setCheckedState(this.isSelected());
	}

	@Override
	public Drawable getThemedImage() {
		return null;
	}

	@Override
	public void setThemedImage(Drawable drawable) {
		//not necessary
	}
}

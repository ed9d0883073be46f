/*
 * Holds a background colour and an icon/label colour for a view and derives tints from them.
 * setBackgroundColor records whether the background is dark, and tintForBackground and
 * getBackgroundDependentColor pick white or dark grey from that flag. Setters do not notify the
 * listener; callers invoke notifyListener once after changing colours.
 */
package com.pelnenix.bearing.client.view.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.RGBColor;

public class ColorSetter {
	/**
	 * Resolved when the class is first loaded, so the application context must already exist by
	 * then.
	 */
	public static final int COLOR_DARK = ApplicationDelegate.getContext().getResources().getColor(R.color.cc_dark_grey);
	
	/**
	 * Stays false until setBackgroundColor runs, even though the default background is white.
	 */
	private boolean hasDarkBackground;
	private int iconLabelColor = COLOR_DARK;
	private int backgroundColor = Color.WHITE;
	private ColorSetterListener listener;

	public void setListener(ColorSetterListener listener) {
		this.listener = listener;
	}
	
	public void notifyListener() {
		if (listener != null) {
			listener.notifyColorsUpdated();
		}
	}
	
	public void setIconLabelColor(int iconLabelColor) {
		this.iconLabelColor = iconLabelColor;
	}
	
	public int getIconLabelColor() {
		return this.iconLabelColor;
	}
	
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		hasDarkBackground = RGBColor.isDark(backgroundColor);
	}
	
	public int getBackgroundColor() {
		return this.backgroundColor;
	}
	
	public void tintWithIconLabelColor(@Nullable Drawable drawable) {
		if (drawable == null) {
			return;
		}
		
		// MULTIPLY keeps the drawable's alpha and shading while scaling its channels by the
		// colour.
		drawable.setColorFilter(iconLabelColor, PorterDuff.Mode.MULTIPLY);
	}
	
	public void tintForBackground(@Nullable Drawable drawable) {
		if (drawable == null) {
			return;
		}
		
		drawable.setColorFilter(getBackgroundDependentColor(), PorterDuff.Mode.MULTIPLY);	
	}
	
	public void setSelectorBackground(View v) {
		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the pressed and focused
		// entries must come before the catch-all entry.
		sld.addState(new int[] { android.R.attr.state_pressed }, ApplicationDelegate.getContext().getResources().getDrawable(R.color.button_highlight));
		sld.addState(new int[] { android.R.attr.state_focused }, ApplicationDelegate.getContext().getResources().getDrawable(R.color.button_highlight));
        // The empty state set matches any state and serves as the fallback. The mask clears alpha,
        // so 0xFFFFFFFF becomes the fully transparent 0x00FFFFFF.
        sld.addState(new int[] { }, new ColorDrawable(getBackgroundColor() & 0x00FFFFFF));
        v.setBackground(sld);
	}
	
	public int getBackgroundDependentColor() {
		return getBackgroundDependentColor(true);
	}
	
	/**
	 * With preferDark true, a dark background yields white and a light one yields dark grey; false
	 * swaps the two.
	 */
	public int getBackgroundDependentColor(boolean preferDark) {
		int color;
		if (preferDark) {
			color = hasDarkBackground ? Color.WHITE : COLOR_DARK;
		} else {
			color = hasDarkBackground ? COLOR_DARK : Color.WHITE;
		}
		return color;
	}
	
	public interface ColorSetterListener {
		public void notifyColorsUpdated();
	}
}

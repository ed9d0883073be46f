/*
 * Paints this layout's background from its style values at slightly reduced opacity, and publishes
 * the chosen background and text colors through a ColorSetter that is created on first use.
 * refreshThemeValues picks the background from BACKGROUND, then TINT_COLOR, then
 * ColorSetter.COLOR_DARK. It pushes both colors to the setter and notifies its listener before
 * setting the view's own background.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

public class SemiTransparentStyledLinearLayout extends StyledLinearLayout{

	private ColorSetter colorSetter;

	public SemiTransparentStyledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void refreshThemeValues() {
		if(isInEditMode()){
			return;
		}

		// Fallback used only when neither BACKGROUND nor TINT_COLOR is set; BACKGROUND wins when
		// both are present.
		int backgroundColor = ColorSetter.COLOR_DARK;
		if (styleValues.get(StyleConstants.BACKGROUND) != null) {
			backgroundColor = getResources().getColor(styleValues.get(StyleConstants.BACKGROUND));
		} else if (styleValues.get(StyleConstants.TINT_COLOR) != null) {
			backgroundColor = getResources().getColor(styleValues.get(StyleConstants.TINT_COLOR));
		}

		// defaults to opaque white
		int textColor = -1;
		if (styleValues.get(StyleConstants.TEXT_COLOR) != null) {
			textColor = getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR));
		}

		//this is so the icon and bottom navigation bar knows the color for inactive icons
		getColorSetter().setBackgroundColor(backgroundColor);
		getColorSetter().setIconLabelColor(textColor);
		getColorSetter().notifyListener();
		// The setter receives the full-opacity color, while the view itself draws it through
		// StyleManager.applyAlpha with a 0.95 factor.
		setBackgroundColor(StyleManager.applyAlpha(backgroundColor, 0.95f));

	}

	/**
	 * Creates the setter on first use, so the result is never null and later refreshes reuse the
	 * same instance.
	 */
	public ColorSetter getColorSetter() {
		if(colorSetter == null){
			colorSetter = new ColorSetter();
		}
		return colorSetter;
	}
}

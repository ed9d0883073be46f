/*
 * EditText whose background, text color and link color come from styled XML attributes, mapped to
 * StyleConstants keys by StyleManager.initializeStyle. refreshThemeValues applies whichever of
 * these entries exist and skips all of them in the layout editor. It runs after inflation and on
 * every invalidate.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.EditText;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

public class StyledEditText extends EditText implements IThemeable {

	public StyledEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		SparseArray<Integer> styleKeys = new SparseArray<Integer>();
		// Keys are attribute indexes within the StyledEditText styleable, so 0, 2 and 1 map to
		// background, text color and link color.
		styleKeys.put(0, com.pelnenix.view.util.StyleConstants.BACKGROUND);
		styleKeys.put(2, com.pelnenix.view.util.StyleConstants.TEXT_COLOR);
		styleKeys.put(1, com.pelnenix.view.util.StyleConstants.LINK_COLOR);

		this.styleValues = StyleManager.initializeStyle(getContext(),
				context.obtainStyledAttributes(attrs, R.styleable.StyledEditText),
				this, styleKeys);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refreshThemeValues();
	}

	@Override
	public void refreshThemeValues() {
		if (!isInEditMode() && styleValues != null) {
			StyleManager.refreshBackgroundForView(this, styleValues);

			if (styleValues.get(StyleConstants.TEXT_COLOR) != null) {
				setTextColor(getContext().getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)));
			}

			if (styleValues.get(StyleConstants.LINK_COLOR) != null) {
				setLinkTextColor(getContext().getResources().getColor(styleValues.get(StyleConstants.LINK_COLOR)));
			}
		}
	}

	@Override
	public void invalidate() {
		// Re-applying here makes any stored text or link color win again over colors set directly
		// on the view, at each invalidate.
		super.invalidate();
		refreshThemeValues();
	}

	@Override
	public Drawable getThemedImage() {
		//no image for this view
		return null;
	}

	@Override
	public void setThemedImage(Drawable drawable) {
		//no image for this view.
	}

	protected SparseArray<Integer> styleValues;
}

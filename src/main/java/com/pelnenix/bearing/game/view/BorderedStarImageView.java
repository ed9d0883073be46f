/*
 * Shows a star image whose variant follows the view's themed background colour, and chooses it
 * again each time theme values are refreshed.
 */
package com.pelnenix.bearing.game.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.pelnenix.bearing.R;
import com.pelnenix.util.RGBColor;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.util.StyleConstants;

public class BorderedStarImageView extends StyledImageView {

    public BorderedStarImageView(Context context) {
        super(context);
    }

    public BorderedStarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderedStarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void refreshThemeValues() {
        super.refreshThemeValues();

        // Set appropriate star image for the image background color.
        if (styleValues.get(StyleConstants.BACKGROUND) != null) {
            int fillColor = getContext().getResources().getColor(styleValues.get(StyleConstants.BACKGROUND));
            int backgroundColor = Color.WHITE;

            if (RGBColor.matches(backgroundColor, fillColor)) {
                setImageResource(R.drawable.icon_star);
            } else {
                setImageResource(R.drawable.icon_star_bordered);
            }
        }
    }
}

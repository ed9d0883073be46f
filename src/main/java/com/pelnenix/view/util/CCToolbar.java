package com.pelnenix.view.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar that allows for easier theme coloring
 */
public class CCToolbar extends Toolbar {

    public CCToolbar(Context context) {
        super(context);
    }

    public CCToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Recolor foreground elements (text, icons) and the background color
     * @param parentContainer the activity hosting the Toolbar
     * @param foreColor The color you want your foreground elements to be
     * @param backColor The color you want the background to be
     */
    public void updateTheme(
        AppCompatActivity parentContainer, final int foreColor, final int backColor) {
        // Background and title colors change at once. Icons and menu items are recolored on a
        // posted message, so they update slightly later.
        MenuStyleHelper.colorizeToolbar(this, foreColor, backColor, parentContainer);
    }

}

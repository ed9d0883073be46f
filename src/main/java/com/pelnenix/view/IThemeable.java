package com.pelnenix.view;

import android.graphics.drawable.Drawable;

/**
 * A view whose colours and images come from the theme: it reads them again in {@link #refreshThemeValues()}
 * (e.g. when the event's theme changes), and it shows its themed image, which may arrive later.
 */
public interface IThemeable {

    /** Applies the view's theme colours and images again. */
    void refreshThemeValues();

    /** @return the themed image the view shows, or null */
    Drawable getThemedImage();

    /** Shows the themed image (a loaded image or its placeholder). */
    void setThemedImage(Drawable image);
}

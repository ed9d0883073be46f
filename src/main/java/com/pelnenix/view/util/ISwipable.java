/*
 * Lets a row say whether it swipes and which view moves.
 */
package com.pelnenix.view.util;

import android.view.View;

public interface ISwipable {

    View getContentView();

    boolean isSwipable();
}

/*
 * Stand-in for com.cvent.oss.android.uicomponents.MultiRingedSpinner, a view of the app's maker that is not public.
 * Its callers only show and hide it: an indeterminate progress spinner does that.
 */
package com.cvent.oss.android.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MultiRingedSpinner extends ProgressBar {

    public MultiRingedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}

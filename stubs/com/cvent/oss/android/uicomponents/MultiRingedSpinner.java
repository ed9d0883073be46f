/*
 * Stand-in for com.cvent.oss.android.uicomponents.MultiRingedSpinner, a view of the app's maker that is not public.
 * Its callers show and hide it and read when its animation started (the time it last became visible):
 * an indeterminate progress spinner that records that time does that.
 */
package com.cvent.oss.android.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class MultiRingedSpinner extends ProgressBar {

    private long animationStartTime;

    public MultiRingedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE && getVisibility() != View.VISIBLE) {
            animationStartTime = System.currentTimeMillis();
        }
        super.setVisibility(visibility);
    }

    /** @return the wall-clock time in milliseconds at which the spinner last started animating */
    public long getAnimationStartTime() {
        return animationStartTime;
    }
}

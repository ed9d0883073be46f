/*
 * Makes the frame measure as a square whose side comes from one of the two incoming specs, and
 * measures the children inside that square.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
	
	public SquareFrameLayout(Context context , AttributeSet set) {
		super(context, set);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 0;
    
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);
    
    // An exact positive width wins, then an exact positive height, else the smaller of the two
    // sizes; for example AT_MOST 300 by AT_MOST 500 gives a side of 300.
    if (widthMode == MeasureSpec.EXACTLY && widthAllowed > 0) {
    	width = widthAllowed;
    } else if (heightMode == MeasureSpec.EXACTLY && heightAllowed > 0) {
    	width = heightAllowed;
    } else if (widthAllowed < heightAllowed) {
    	width = widthAllowed;
    } else {
    	width = heightAllowed;
    }
    
    int widthMeasureSpecNew = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    // Passing the same EXACTLY spec for both axes is what makes the result square.
    super.onMeasure(widthMeasureSpecNew, widthMeasureSpecNew);
	}
    
}

/*
 * Measures like a LinearLayout, then measures again at an exact size when the first pass exceeds
 * an optional maximum width or height read from XML.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnenix.bearing.R;

/**
 * Allows for setting a ceiling to a dimension of a LinearLayout. 
 */
public class BoundedLinearLayout extends LinearLayout {

	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;

	public BoundedLinearLayout(Context context) {
		super(context);
	}
	
	public BoundedLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
    public BoundedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedLinearLayout, defStyle, 0);
    	// A missing attribute yields -1, which onMeasure treats as no bound, because only positive
    	// limits apply.
    	maxWidth = a.getDimensionPixelSize(1, -1);
    	maxHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each clamp measures again with both sides EXACTLY, keeping the other side at its current
		// measured value. The height check then reads the result of the width pass: content 400 px
		// wide with maxWidth 300 is first forced to 300 wide before its height is compared.
		if (maxWidth > 0 && maxWidth < this.getMeasuredWidth()) {
            int width = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
            super.onMeasure(width, height);
        }
		if (maxHeight > 0 && maxHeight < this.getMeasuredHeight()) {
            int height = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY);
            int width = View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            super.onMeasure(width, height);
        }
    }
	
}

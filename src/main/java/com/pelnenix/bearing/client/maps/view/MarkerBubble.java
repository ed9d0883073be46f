/*
 * Draws the popup background: a gradient-filled, outlined body with a downward triangle pointer
 * centred under it. A vertical offset leaves a strip of that height below the pointer's tip.
 * onMeasure sets the gradient bounds and the total height, and onSizeChanged rebuilds the body
 * rectangle and the triangle path. onDraw paints these shapes.
 */
package com.pelnenix.bearing.client.maps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelnenix.bearing.R;

@SuppressWarnings("deprecation")
public class MarkerBubble extends View {

	Paint bodyFill, bodyStroke, carrotFill; 
	RectF bubbleBody; Path carrotPath; 
	/**
	 * 30dp converted to pixels for the current display density, for example 60px at density 2.
	 * These field initializers run after the View constructor, so getResources is available here.
	 */
	final float carrotWidthInterpolated = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, 
												getResources().getDisplayMetrics());
	final float carrotHeightInterpolated = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, 
			getResources().getDisplayMetrics());
	
	GradientDrawable gradient;
    int vOffset;
	
    public MarkerBubble(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	// By default the tip is raised by the marker drawable's intrinsic height; PopupHelper sets
    	// the offset to 0.
    	vOffset = context.getResources().getDrawable(R.drawable.marker_default).getIntrinsicHeight();
    	init();
    }

    public MarkerBubble(Context context) {
        super(context);
        vOffset = context.getResources().getDrawable(R.drawable.marker_default).getIntrinsicHeight();
        init();
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int h = MeasureSpec.getSize(heightMeasureSpec);
    	int hm = MeasureSpec.getMode(heightMeasureSpec);
    	int w = MeasureSpec.getSize(widthMeasureSpec);
		
    	// The gradient covers the height passed in, before the pointer and offset are added, which
    	// is exactly the body area.
    	gradient.setBounds(0, 0, w, h);
		
    	// An UNSPECIFIED height is treated as the body height: 100 plus a 60px pointer plus offset
    	// 0 measures 160.
    	if (hm == MeasureSpec.UNSPECIFIED) h = (int)(h + carrotHeightInterpolated) + vOffset;
		
    	setMeasuredDimension(w, h);
    }
    
    public RectF getBubbleBody() {
    	return bubbleBody;
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The body and pointer depend on the view size, so they are rebuilt whenever it changes.
		updatePath();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// The gradient is drawn first so that the outlines lie on top of it.
		gradient.draw(canvas);
		canvas.drawRoundRect(bubbleBody, 0, 0, bodyStroke);
		
		canvas.drawPath(carrotPath, bodyFill);
		canvas.drawPath(carrotPath, bodyStroke);
	}

	protected void init() {
		gradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] { getResources().getColor(R.color.map_popup_gradient_start), getResources().getColor(R.color.map_popup_gradient_end) }
        );
		
		bodyFill = new Paint();
		carrotFill = new Paint();
		carrotFill.setStyle(Paint.Style.FILL);
		carrotFill.setColor(Color.BLACK);
		
		bodyStroke = new Paint();
		bodyStroke.setStyle(Paint.Style.STROKE);
		bodyStroke.setColor(Color.BLACK);
	}


	void updatePath() {
		updateRectangle();
		updateCarrot();
	}
	
	void updateRectangle() {
		float x1 = getLeft();
		float x2 = x1 + getMeasuredWidth();
		float y1 = getTop();
		// The body ends where the pointer starts: with height 160, pointer 60 and offset 0 it
		// reaches 100.
		float y2 = y1 + getMeasuredHeight() - carrotHeightInterpolated - vOffset;		
	    
		bubbleBody = new RectF(x1, y1, x2, y2);
	}
	
	void updateCarrot() {
		// At width 920 with a 60px pointer, the base runs from 430 to 490 and the tip is at 460.
		float centerX = (float) (getWidth()/2);
		float x1 = centerX - (float) carrotWidthInterpolated/2;
		float x2 = x1 + carrotWidthInterpolated;
		float y1 = (float)getHeight() -  carrotHeightInterpolated - vOffset;
		float y2 = (float)getHeight() - vOffset;
		
		
		carrotPath = new Path();
		carrotPath.moveTo(x1, y1);
		carrotPath.lineTo(x2, y1);
		carrotPath.lineTo(x1 + (float) carrotWidthInterpolated/2, y2);
		carrotPath.lineTo(x1, y1);
	}

    /**
     * Only redraws the view; the path is rebuilt on the next size change.
     */
    public void setVOffset(int v) {
        vOffset = v;
        invalidate();
    }
}

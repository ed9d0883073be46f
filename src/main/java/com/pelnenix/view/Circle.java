/*
 * Draws a filled circle of a fixed radius centred in the view, with an optional black outline. The
 * radius, stroke width and fill color resource come from XML. setColor stores an explicit color
 * that takes precedence over the resource whenever theme values are refreshed.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelnenix.bearing.R;

public class Circle extends View implements IThemeable {
	
	private Path path;

	private Paint fill;
	private Paint stroke;
	/**
	 * Integer.MIN_VALUE marks that no explicit color was set, so passing that exact value to
	 * setColor counts as no override.
	 */
	private int colorOverride = Integer.MIN_VALUE;
	private float strokeWidth;
	private int colorRef;
	private float radius;
	
	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeColors(context, attrs);
		initializeDrawables();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawPath(path, fill);

		if (strokeWidth > 0) {
			canvas.drawPath(path, stroke);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.buildPath();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The cast applies before doubling, so a 5.6 px radius gives 10 px plus padding rather
		// than 11.
		int width = (int)radius*2 + this.getPaddingLeft() + this.getPaddingRight();
		int height = (int)radius*2 + this.getPaddingTop() + this.getPaddingBottom();

		this.setMeasuredDimension(width, height);
	}

	private void buildPath() {
		path = new Path();
		// Centred on the current size, so it is rebuilt in onSizeChanged; the call from
		// initializeDrawables runs before layout, while the size is still zero.
		path.addCircle(this.getWidth()/2.0f, this.getHeight()/2.0f, radius, Path.Direction.CW);
	}
	
    private void initializeDrawables() {
    	
    	fill = new Paint();
    	fill.setStyle(Style.FILL);
    	fill.setAntiAlias(true);
    	if (colorRef > 0) {
        	fill.setColor(getContext().getResources().getColor(colorRef));
    	}

    	stroke = new Paint();
    	stroke.setStyle(Style.STROKE);
    	stroke.setColor(Color.BLACK);
    	stroke.setStrokeWidth(strokeWidth);
    	stroke.setAntiAlias(true);
    	
		this.initializeColors(null, null);
		
    	this.buildPath();
    }
	
	@Override
	public void refreshThemeValues() {
		// An override always repaints. Otherwise the resource color is applied only when a
		// resource was given and it differs from the current fill.
		if (colorOverride > Integer.MIN_VALUE) {
			fill.setColor(colorOverride);
			this.invalidate();
		} else {
			if (colorRef > 0) {
				int color = this.getContext().getResources().getColor(colorRef);
				if(fill.getColor() != color) {
					fill.setColor(this.getResources().getColor(colorRef));
					this.invalidate();
				}
			}
		}
	}

	/**
	 * Initialize the colors (attributes) defined in this class.
	 * @param context: The Context this view is running in, through which it can
	 * access the current theme, resources, etc.
	 * @param attrs: The attributes of the XML tag that is inflating the view.
	 */
	public void initializeColors(Context context, AttributeSet attrs) {
		if (context != null && attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Circle);

            strokeWidth = a.getDimension(2, 2.0f);
            colorRef = a.getResourceId(0, -1);
            radius = a.getDimension(1, 5.0f);

            a.recycle();
		}
	}
	
	/**
	 * Takes an actual color value, not a resource id, and applies it at once through
	 * refreshThemeValues.
	 */
	public void setColor(int color) {
		colorOverride = color;
		refreshThemeValues();
	}
	
	@Override
	public Drawable getThemedImage() {
		return null;
	}
	
	@Override
	public void setThemedImage(Drawable themedImage) {
	}
   
}

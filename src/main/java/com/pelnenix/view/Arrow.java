/*
 * Draws a filled triangular arrow pointing left, right or up, with an optional black outline. XML
 * attributes set the direction, stroke width, fill color resource and side length. The length plus
 * padding fixes the measured size, and the triangle path is rebuilt from the actual size whenever
 * it changes. The fill color can be reapplied after a theme change through refreshThemeValues.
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
import com.pelnenix.util.CCLogger;

import org.apache.commons.lang3.StringUtils;

public class Arrow extends View implements IThemeable {

	private float _strokeWidth;
	private int _backgroundColor;
	private float _length;
	private Direction _direction = Direction.LEFT;
	
	private Path _path;
	private Paint _fill;
	private Paint _stroke;
	
	public Arrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read first, since initialize builds both paints from the stroke width
		// and color they set.
		this.initializeColors(context, attrs);
		this.initialize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawPath(_path, _fill);

		if (_strokeWidth > 0) {
			canvas.drawPath(_path, _stroke);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The path depends on getWidth and getHeight, so it is rebuilt here once the real size is
		// known.
		this.buildPath();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Incoming measure specs are ignored: a length of 5 px with 2 px padding on each side
		// yields a 9 by 9 view.
		int width = (int)_length + this.getPaddingLeft() + this.getPaddingRight();
		int height = (int)_length + this.getPaddingBottom() + this.getPaddingTop();

		this.setMeasuredDimension(width, height);
	}
	
	private void buildPath() {
		// Only the horizontal edges are inset by the stroke width. For a 20 px wide view with no
		// padding and a 2 px stroke, left is 2 and right is 18, while top and bottom sit on the
		// padding.
		int left = (int)Math.floor(this.getPaddingLeft() + _strokeWidth);
		int top = this.getPaddingTop();
		int right = (int)Math.floor(this.getWidth() - this.getPaddingRight() - _strokeWidth);
		int bottom = this.getHeight() - this.getPaddingBottom();
		
		_path = new Path();
		switch(_direction)
		{
		case LEFT:
			_path.moveTo(left, this.getHeight() / 2.0F);		
			_path.lineTo(right, top);
			_path.lineTo(right, bottom);
			_path.lineTo(left, this.getHeight() / 2.0F);
			
			break;
		case RIGHT:
			_path.moveTo(right, this.getHeight() / 2.0F);		
			_path.lineTo(left, top);
			_path.lineTo(left, bottom);
			_path.lineTo(right, this.getHeight() / 2.0F);
			break;
		case UP:
			_path.moveTo(this.getWidth() / 2.0F, top);		
			_path.lineTo(right, bottom);
			_path.lineTo(left, bottom);
			_path.lineTo(this.getWidth() / 2.0F, top);
			break;
		default:
			CCLogger.warn("Arrow: arrow direction in invalid state.  path could not be drawn.");			
			break;
		}
	}
	
	private void initialize() {
		_fill = new Paint();
		_fill.setStyle(Style.FILL);
		if (!this.isInEditMode() && _backgroundColor > 0) {
			_fill.setColor(this.getContext().getResources().getColor(_backgroundColor));
		}
		_fill.setAntiAlias(true);
		
		_stroke = new Paint();
		_stroke.setStyle(Style.STROKE);
		_stroke.setColor(Color.BLACK);
		_stroke.setStrokeWidth(_strokeWidth);
		_stroke.setAntiAlias(true);
		
		// Runs before layout, when width and height are still 0, so this first path is degenerate;
		// it keeps _path non-null until onSizeChanged builds the real one.
		this.buildPath();
	}
	
	@Override
	public void refreshThemeValues() {
		// A value above 0 means a color resource was given; the default of -1 leaves the fill
		// untouched. The view is invalidated only when the resolved color differs from the current
		// fill.
		if (_backgroundColor > 0) {
			int color = this.getContext().getResources().getColor(_backgroundColor);
			if(_fill.getColor() != color) {
				_fill.setColor(color);
				this.invalidate();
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
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Arrow);
    
            String directionStr = a.getString(1);
            
            // Matching is case-insensitive and null-safe; a missing or unrecognised value keeps
            // the LEFT default.
            if (StringUtils.equalsIgnoreCase(directionStr, "left")) {
            	_direction = Direction.LEFT;
            }
            if (StringUtils.equalsIgnoreCase(directionStr, "right")) {
            	_direction = Direction.RIGHT;
            }
            if (StringUtils.equalsIgnoreCase(directionStr, "up")) {
            	_direction = Direction.UP;
            }

            _strokeWidth = a.getDimension(3, 2.0F);

            _backgroundColor = a.getResourceId(0, -1);

            _length = a.getDimension(2, 5.0F);

            a.recycle();
		}
	}
	
	@Override
	public Drawable getThemedImage() {
		return null;
	}
	
	@Override
	public void setThemedImage(Drawable themedImage) {
	}
   
	public enum Direction {
		LEFT, RIGHT, UP
	}
}

/*
 * Lays out a map popup card, which is a MarkerBubble background wrapped around up to three stacked
 * text rows. onFinishInflate binds the bubble and the rows, and onMeasure sizes the visible rows
 * before sizing the bubble from their total height. onLayout then stacks the rows inside the
 * bubble using the same padding.
 */
package com.pelnenix.bearing.client.maps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * popup marker for maps
 */
public class MapMarkerView extends ViewGroup {
	private MarkerBubble bubble;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView extraTextView;

    public MapMarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMarkerView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
        bubble = (MarkerBubble)findViewById(R.id.event_guide_map_marker_bubble);
        titleTextView = (TextView) findViewById(R.id.list_item_title);
        subtitleTextView = (TextView) findViewById(R.id.list_item_subtitle);
        extraTextView = (TextView) findViewById(R.id.list_item_extra_text);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pad = (int) getResources().getDimensionPixelOffset(R.dimen.padding_large);
		// The bubble may use the offered width less 8 pads, and each row gets 4 pads less than
		// that; with width 1000 and pad 10 this gives 920 and 880.
		int w = MeasureSpec.getSize(widthMeasureSpec) - pad * 8;
    	int h = MeasureSpec.getSize(heightMeasureSpec);

    	int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w - pad * 4, MeasureSpec.AT_MOST);
    	int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
		
    	int childrenHeight = 0;
        
        for (View child: new View[] { titleTextView, subtitleTextView, extraTextView }) {
        	if (child != bubble && child.getVisibility() != View.GONE) {
                // Bringing each row to the front makes it draw after, and so above, the bubble.
                bringChildToFront(child);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        		childrenHeight += child.getMeasuredHeight() + pad;
        	}
        }
        // Adding one pad per visible row and one more puts a pad above the first row and below
        // each row, as onLayout places them; rows 40 and 30 tall with pad 10 total 100.
        childrenHeight += pad;
        
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childrenHeight, MeasureSpec.UNSPECIFIED);
        
        // The bubble gets a width of at most w and an UNSPECIFIED height equal to the rows' total,
        // which MarkerBubble grows by its pointer and offset.
        bubble.measure(childHeightMeasureSpec, childWidthMeasureSpec);
        setMeasuredDimension(bubble.getMeasuredWidth(), bubble.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pad = (int) getResources().getDimensionPixelOffset(R.dimen.padding_large);
		
		bubble.layout(0, 0, r-l, b-t);
		
		// Rows start two pads from the left and one pad down, and each following row sits one pad
		// below the last.
		int left = pad * 2; int top = pad;
		
        for (View child: new View[] { titleTextView, subtitleTextView, extraTextView }) {
        	if (child != bubble && child.getVisibility() != View.GONE) {
        		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        		top = top + child.getMeasuredHeight() + pad;
        	}
        }		
	}

    /**
     * Works only after inflation, because the bubble is bound in onFinishInflate.
     */
    public void setMarkerOffset(int v) {
        bubble.setVOffset(v);
    }
}

package com.pelnenix.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that will automatically show as many lines will fit in the space allotted.
 */
public class WrapContentTextView extends TextView {

    /**
     * The max-lines value from construction, restored before every measure.
     */
    final int originMaxLines;

    public WrapContentTextView(Context context) {
        super(context);
        originMaxLines = getMaxLines();
    }

    public WrapContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originMaxLines = getMaxLines();
    }

    public WrapContentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        originMaxLines = getMaxLines();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Prevent issues from losing lines when measuring multiple times, we always do initial measure with max lines
        setMaxLines(originMaxLines);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specHeight = getMeasuredHeight();

        // For example, a measured height of 100 with padding of 10 at top and bottom leaves 80.
        int availableHeight = specHeight - getCompoundPaddingBottom() - getCompoundPaddingTop();
        int lines = getLineCount();
        int lineHeight = getLineHeight();
        int maxLines;
        if (lineHeight > 0) {
            // With a line height of 18 and 80 available, this gives 4 lines, since integer
            // division rounds down.
            maxLines = availableHeight / lineHeight;
        } else {
            // A zero line height puts no limit on the lines.
            maxLines = Integer.MAX_VALUE;
        }

        // Lines are only capped when the text has more lines than fit.
        if (lines > maxLines) {
            Rect bounds = new Rect();
            // Line bounds can go past the simple estimate, so the count steps down until the last
            // line's bottom fits. It may reach 0.
            while (maxLines > 0) {
                getLineBounds(maxLines - 1, bounds);
                if (bounds.bottom <= availableHeight) {
                    break;
                }
                maxLines--;
            }
            // The second measure uses this limit, so the height can come out smaller.
            setMaxLines(maxLines);
        }

        // Measure again, may measure smaller due to newly set max lines
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}

/*
 * A LinkMovementMethod that clears the text selection after a touch is released. It also catches
 * ActivityNotFoundException, which is thrown when no activity can open a link, and logs it.
 */
package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SafeLinkMovementMethod extends LinkMovementMethod {

    private static final String TAG = SafeLinkMovementMethod.class.getSimpleName();

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {

            boolean result = super.onTouchEvent(widget, buffer, event);

            // Removing the selection on release stops the tapped link from staying highlighted.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Selection.removeSelection(buffer);
            }

            return result;

        } catch (ActivityNotFoundException e) {
            //Catch the exception. There may be no activity for the link's url scheme.
            CCLogger.warn(TAG, e.toString());
        }
        // Reached only after the exception, reporting the touch as not handled.
        return false;
    }
}

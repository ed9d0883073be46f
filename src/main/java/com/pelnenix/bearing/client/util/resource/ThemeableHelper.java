/*
 * Reads and sets the image shown by a view, preferring the IThemeable accessors and otherwise
 * using an ImageView's drawable. Views of any other type yield null and are left unchanged.
 * Setting is posted to the view's message queue, so the change takes effect later on the thread
 * that handles that queue.
 */
package com.pelnenix.bearing.client.util.resource;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.pelnenix.view.IThemeable;

public abstract class ThemeableHelper {

    public static Drawable getPendingDrawable(View view) {
        Drawable drawable = null;
        // IThemeable is checked first, so a view that is both IThemeable and an ImageView goes
        // through getThemedImage.
        if (view instanceof IThemeable) {
            drawable = ((IThemeable) view).getThemedImage();
        } else if (view instanceof ImageView) {
            drawable = ((ImageView) view).getDrawable();
        }
        return drawable;
    }

    public static void setPendingDrawable(View view, final Drawable pendingDrawable) {
        final View targetView = view;
        // View.post defers the update, so the caller does not have to be on the UI thread; the
        // drawable is applied when the queue runs the Runnable.
        targetView.post(new Runnable() {
            @Override
            public void run() {
                if (targetView instanceof IThemeable) {
                    ((IThemeable) targetView).setThemedImage(pendingDrawable);
                } else if (targetView instanceof ImageView) {
                    ((ImageView) targetView).setImageDrawable(pendingDrawable);
                    // An AnimationDrawable is set to loop and started, but only on the ImageView
                    // path; IThemeable views get no such handling.
                    if (pendingDrawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) pendingDrawable).setOneShot(false);
                        ((AnimationDrawable) pendingDrawable).run();
                    }
                }
            }
        });
    }
}

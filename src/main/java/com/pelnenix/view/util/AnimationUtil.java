/*
 * Builds view animations: a decelerating alpha fade, and a slide-up set that fades and raises a
 * view from below its own position. The slide-up set takes an optional listener.
 */
package com.pelnenix.view.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    public static Animation makeFadeAnimation(final float fromAlpha, final float toAlpha, final int duration) {
        final Animation fadeAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        fadeAnimation.setDuration(duration);
        // Fill-after keeps the final alpha once the animation ends instead of snapping back.
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        return fadeAnimation;
    }

    /**
     * Timeline: the fade runs from 0.5 to 1.0 over 0–100 ms. The slide waits 100 ms, then runs 200
     * ms, so the whole set lasts 300 ms.
     */
    public static AnimationSet getSlideUpAnimation(final Animation.AnimationListener listener) {
        final AnimationSet slideUpAnimationSet = new AnimationSet(true);
        final Animation fadeAnimation = AnimationUtil.makeFadeAnimation(0.5f, 1.0f, 100);
        slideUpAnimationSet.addAnimation(fadeAnimation);
        // Y moves from 1.0 of the view's own height below its spot up to 0, for example 48 px to 0
        // for a 48 px view; X stays put.
        final TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                                           Animation.RELATIVE_TO_SELF, 0.0f,
                                                                           Animation.RELATIVE_TO_SELF, 1.0f,
                                                                           Animation.RELATIVE_TO_SELF, 0.0f);
        // Draws the moving view beneath other content while it slides.
        slideUpAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
        slideUpAnimation.setStartOffset(100);
        slideUpAnimation.setDuration(200);
        slideUpAnimation.setInterpolator(new DecelerateInterpolator());
        slideUpAnimationSet.addAnimation(slideUpAnimation);
        // A null listener is allowed and simply leaves the set without callbacks.
        if (listener != null) {
            slideUpAnimationSet.setAnimationListener(listener);
        }
        return slideUpAnimationSet;
    }


}

/*
 * Shows a Glide-loaded drawable in an ImageView, optionally recoloring it first, and then tells a
 * PendingImageLayout parent that the load has ended. Tinting maps middle gray in the image onto
 * the configured color resource. Success and failure both end in the same parent notification.
 */
package com.pelnenix.view.glide;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.util.DrawableTintingUtil;

public class TintableTarget extends DrawableImageViewTarget {

    private final String TAG = TintableTarget.class.getSimpleName();
    /**
     * When false, drawables are shown as loaded and tintColorRes is never read.
     */
    private final boolean isTintable;
    @ColorRes
    private final int tintColorRes;

    public TintableTarget(ImageView imageView, boolean isTintable, @ColorRes int tintColorRes) {
        super(imageView);
        this.isTintable = isTintable;
        this.tintColorRes = tintColorRes;
    }

    @Override
    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
        if (this.isTintable) {
            // The fallback maps gray onto itself: ratio 1 and offset 0 per channel, so the image
            // is left unchanged if the view or color resource is missing.
            int tintColor = DrawableTintingUtil.MIDDLE_GRAY;
            if (this.view != null) {
                try {
                    tintColor = this.view.getResources().getColor(tintColorRes);
                } catch (Resources.NotFoundException e) {
                    CCLogger.warn(TAG, "Can not find resource color " + e.getMessage());
                }
            }

            // Applied before super so the drawable is filtered by the time it is set on the view.
            DrawableTintingUtil.tintDrawable(drawable, DrawableTintingUtil.MIDDLE_GRAY, tintColor);
        }

        super.onResourceReady(drawable, transition);
        // Runs after super so the parent is told only once the drawable is in place.
        this.notifyResourceReady();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // Failures notify too, so a waiting parent is not left pending when no image arrives.
        this.notifyResourceReady();
    }

    private void notifyResourceReady() {
        if (this.view != null && this.view.getParent() instanceof PendingImageLayout) {
            ((PendingImageLayout)this.view.getParent()).onResourceReady();
        }
    }
}

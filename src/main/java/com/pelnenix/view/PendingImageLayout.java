package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

/**
 * A layout that holds an image and the spinner shown while the image loads, e.g. a photo thumbnail or an avatar.
 * Its children come from the layout file: the image is the first {@link ImageView} in it and the spinner the first
 * {@link ProgressBar}. Whoever loads the image shows the spinner; a {@link com.pelnenix.view.glide.TintableTarget}
 * on the image calls {@link #onResourceReady()} once the image arrived or failed, which hides the spinner.
 */
public class PendingImageLayout extends FrameLayout {

    @Nullable
    private ImageView imageView;

    @Nullable
    private ProgressBar progressBar;

    public PendingImageLayout(Context context) {
        super(context);
    }

    public PendingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PendingImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    /** @return the image the layout shows, or null when it has none */
    @Nullable
    public ImageView getImageView() {
        if (imageView == null) {
            findChildren();
        }
        return imageView;
    }

    /** @return the spinner shown while the image loads, or null when the layout has none */
    @Nullable
    public ProgressBar getProgressBar() {
        if (progressBar == null) {
            findChildren();
        }
        return progressBar;
    }

    /** Shows the spinner while the image loads. */
    public void onResourcePending() {
        ProgressBar spinner = getProgressBar();
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /** Called once the image has been loaded (or has failed to load): hides the spinner. */
    public void onResourceReady() {
        ProgressBar spinner = getProgressBar();
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    /** Looks up the image and the spinner among the children, and lets subclasses look up theirs. */
    protected void findChildren() {
        imageView = findFirstChild(this, ImageView.class);
        progressBar = findFirstChild(this, ProgressBar.class);
    }

    /** @return the first view of the type in the group's tree (children before grandchildren), or null */
    @Nullable
    protected static <T extends View> T findFirstChild(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                T found = findFirstChild((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

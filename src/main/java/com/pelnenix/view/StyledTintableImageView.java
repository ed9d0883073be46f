/*
 * Shows an image fetched by URL from an ImageSource through ImageLoader, and TintableTarget tints
 * it when the source reports it as tintable. Callers set the source, optional options and the tint
 * color resource, then call loadImage. refreshThemeValues repeats that load.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorRes;

import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.glide.TintableTarget;
import com.pelnenix.view.util.ImageSource;

/**
 * An ImageView that loads its image from an ImageSource and tints it
 * when the source is tintable.
 */
public class StyledTintableImageView extends ImageView implements IThemeable {
    ImageLoader.Options options;
    ImageSource imageSource;
    /**
     * Color resource handed to TintableTarget. It is 0 until setTintColorRes is called and is read
     * only when loadImage runs, so set it before loading.
     */
    @ColorRes
    int tintColorRes;

    public StyledTintableImageView(Context context) {
        super(context);
    }

    public StyledTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageSource(ImageSource source) {
        this.imageSource = source;
    }

    public void setImageOptions(ImageLoader.Options options) {
        this.options = options;
    }

    public void loadImage() {
        if (imageSource == null) {
            return;
        }
        if (options == null) {
            // Defaults used when no options were given: fit-center scaling with a cross-fade. They
            // are stored in the field, so later loads reuse them.
            options = new ImageLoader.Options() {{
                fitCenter = true;
                crossFade = true;
            }};
        }
        String imageUrl = imageSource.getAssetUrl();
        // A null or empty URL clears the current image instead of loading one.
        if (TextUtils.isEmpty(imageUrl) ) {
            setImageDrawable(null);
        } else  {
            TintableTarget target = new TintableTarget(this, imageSource.isTintable(), tintColorRes);

            ImageLoader.loadImage(target, imageUrl, options);
        }

    }

    public void setTintColorRes(@ColorRes int colorRes) {
        this.tintColorRes = colorRes;
    }

    @Override
    public void refreshThemeValues() {
        loadImage();
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public Drawable getThemedImage() {
        return getDrawable();
    }
}

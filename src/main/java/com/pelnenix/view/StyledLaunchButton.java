package com.pelnenix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.SingleDrawableProcessor;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.DrawableTintingUtil;
import com.pelnenix.view.util.ImageSource;
import com.pelnenix.view.util.StyleConstants;

/**
 * A launch-area button: a launch item's icon above its title, with the theme's text colour (the
 * {@link StyledTextView} attributes). The icon is the item's image (its asset or themed icon, see
 * {@link ImageSource}), loaded with Glide and tinted with the theme's tint colour when the source is tintable; when
 * the item has no image or it fails to load, the icon is the fallback loadable, shown through the bitmap handler
 * (at once when it is on the device, else its placeholder until it is downloaded).
 */
public class StyledLaunchButton extends StyledTextView {

    private static final String TAG = StyledLaunchButton.class.getSimpleName();

    private static final int DEFAULT_ICON_SIZE_DP = 48;

    private final int iconSize;

    @Nullable
    private Drawable icon;

    @Nullable
    private ImageSource imageSource;

    @Nullable
    private ILoadable fallbackLoadable;

    /** The icon request in flight; an older request's result is dropped */
    @Nullable
    private IconTarget iconTarget;

    public StyledLaunchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);

        int defaultIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ICON_SIZE_DP,
                getResources().getDisplayMetrics());
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledLaunchButton);
        iconSize = styles.getDimensionPixelSize(R.styleable.StyledLaunchButton_view_icon_size, defaultIconSize);
        if (styleValues != null) {
            int tintColorId = styles.getResourceId(R.styleable.StyledLaunchButton_styled_tint_color, 0);
            if (tintColorId != 0) {
                styleValues.put(StyleConstants.TINT_COLOR, tintColorId);
            }
        }
        styles.recycle();
    }

    /**
     * Shows the launch item's icon.
     *
     * @param source   the item's image, or null
     * @param fallback what to show when the item has no image or it fails to load, or null
     */
    public void loadImage(@Nullable ImageSource source, @Nullable ILoadable fallback) {
        imageSource = source;
        fallbackLoadable = fallback;
        iconTarget = null;

        String url = source == null ? null : source.getAssetUrl();
        if (!TextUtils.isEmpty(url)) {
            IconTarget target = new IconTarget(iconSize, source.isTintable(), fallback);
            iconTarget = target;
            ImageLoader.Options options = new ImageLoader.Options();
            options.fitCenter = true;
            if (ImageLoader.loadImage(target, url, options)) {
                return;
            }
            iconTarget = null;
        }
        loadFallback(fallback);
    }

    /** Shows the fallback loadable (or no icon when it is null). */
    private void loadFallback(@Nullable ILoadable fallback) {
        Drawable drawable = null;
        if (fallback != null) {
            BitmapHandler handler = new BitmapHandlerFactory(getContext()).getBitmapHandler();
            drawable = handler == null ? null : handler.load(fallback, this, new SingleDrawableProcessor());
            if (drawable == null) {
                CCLogger.warn(TAG, "loadFallback", "No icon for launch button " + getText());
            }
        }
        setIcon(drawable);
    }

    /** @return the colour tintable icons take: the theme's tint colour, else the event icons' colour */
    private int getIconTintColor() {
        Resources resources = getResources();
        Integer tintColorId = styleValues == null ? null : styleValues.get(StyleConstants.TINT_COLOR);
        try {
            return resources.getColor(tintColorId != null ? tintColorId : R.color.event_icons_tint);
        } catch (Resources.NotFoundException e) {
            return DrawableTintingUtil.MIDDLE_GRAY;
        }
    }

    /** Shows the icon above the text, fitted into the icon size. */
    public void setIcon(@Nullable Drawable drawable) {
        icon = drawable;
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            int boundsWidth = iconSize;
            int boundsHeight = iconSize;
            if (width > 0 && height > 0 && width != height) {
                if (width > height) {
                    boundsHeight = Math.max(1, iconSize * height / width);
                } else {
                    boundsWidth = Math.max(1, iconSize * width / height);
                }
            }
            drawable.setBounds(0, 0, boundsWidth, boundsHeight);
        }
        setCompoundDrawablesRelative(null, drawable, null, null);
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void refreshThemeValues() {
        super.refreshThemeValues();
        if (isInEditMode()) {
            return;
        }
        if (imageSource != null || fallbackLoadable != null) {
            // the tint colour may have changed with the theme
            loadImage(imageSource, fallbackLoadable);
        } else {
            setIcon(icon);
        }
    }

    @Override
    public Drawable getThemedImage() {
        return icon;
    }

    /** Shows an icon the bitmap handler delivers (a downloaded image that replaces its placeholder). */
    @Override
    public void setThemedImage(Drawable image) {
        setIcon(image);
    }

    /** Receives the Glide request's icon, or falls back when it fails. */
    private class IconTarget extends CustomTarget<Drawable> {

        private final boolean isTintable;

        @Nullable
        private final ILoadable fallback;

        IconTarget(int size, boolean isTintable, @Nullable ILoadable fallback) {
            super(size, size);
            this.isTintable = isTintable;
            this.fallback = fallback;
        }

        private boolean isCurrent() {
            return iconTarget == this;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            if (!isCurrent()) {
                return;
            }
            Drawable drawable = resource;
            if (isTintable) {
                drawable = resource.mutate();
                DrawableTintingUtil.tintDrawable(drawable, DrawableTintingUtil.MIDDLE_GRAY, getIconTintColor());
            }
            setIcon(drawable);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (isCurrent()) {
                iconTarget = null;
                loadFallback(fallback);
            }
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            if (isCurrent()) {
                setIcon(placeholder);
            }
        }
    }
}

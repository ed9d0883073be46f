package com.pelnenix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * An ImageView that shows a loadable through its bitmap handler: at once when the image is on the device, else the
 * handler's placeholder until the image is downloaded.
 */
public class LoadableImageView extends AppCompatImageView {

    private ILoadableHandler bitmapHandler;

    public LoadableImageView(Context context) {
        super(context);
    }

    public LoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapHandler(ILoadableHandler bitmapHandler) {
        this.bitmapHandler = bitmapHandler;
    }

    /** Shows the loadable, or nothing when it is null. */
    public void setLoadable(@Nullable ILoadable loadable) {
        if (!load(loadable)) {
            setImageDrawable(null);
        }
    }

    /** @return whether the handler gave the loadable (or its placeholder) to show */
    public boolean load(@Nullable ILoadable loadable) {
        Drawable drawable = loadable == null || bitmapHandler == null ? null : bitmapHandler.load(loadable, this, null);
        if (drawable != null) {
            setImageDrawable(drawable);
        }
        return drawable != null;
    }
}

package com.pelnenix.bearing.client.util.resource.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.resource.ThemeableHelper;
import com.pelnenix.bearing.client.util.resource.drawable.IAsyncDrawable;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.handler.IProviderCallback;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

/**
 * Provides the images that must be downloaded first: it asks the {@link ImageRequestManager} for them and hands
 * the view a placeholder, which the manager replaces by the image once it is saved where the loadable says.
 */
public class RemoteLoadableProvider implements ILoadableProvider {

    private IProviderCallback callback;

    public RemoteLoadableProvider(Context context) {
        ImageRequestManager.getInstance().setContext(context);
    }

    /** @return the placeholder a view shows while its image downloads, or null */
    @Nullable
    public static IAsyncDrawable getPendingDrawable(View view) {
        Drawable drawable = view == null ? null : ThemeableHelper.getPendingDrawable(view);
        return drawable instanceof IAsyncDrawable ? (IAsyncDrawable) drawable : null;
    }

    @Override
    public void setCallback(IProviderCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean canLoadViewLater(View view) {
        return true;
    }

    @Override
    public Drawable load(ILoadable loadable, View view, IDrawableProcessor processor) {
        return ImageRequestManager.getInstance().requestImage(loadable, view, processor, callback);
    }

    @Override
    public Drawable load(ILoadable loadable, IDrawableProcessor processor) {
        return ImageRequestManager.getInstance().requestImage(loadable, null, processor, callback);
    }

    @Override
    public void setHandler(ILoadableHandler handler) {
    }

    @Override
    public boolean canProvideBitmap(ILoadable loadable, IDrawableProcessor processor) {
        return loadable != null && !loadable.isBundled() && !loadable.exists() && loadable.getAssetUrl() != null;
    }

    @Override
    public void onFinish() {
    }
}

/*
 * Lets a provider ask its owner, given a context, for a bitmap to show in place of a loadable.
 */
package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

public interface IProviderCallback {
    public Bitmap getDefaultBitmap(Context context, ILoadable _defaultLoadable);
}

/*
 * Declares lookups that turn a resource id or loadables into a Drawable for a given View.
 */
package com.pelnenix.bearing.client.util.resource;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

public interface IThemedResources {

  Drawable getDrawable(ILoadable loadable, View v);

  Drawable getDrawable(int resId, View v);

  /**
   * Variant taking several loadables and an IDrawableProcessor.
   */
  Drawable getDrawable(ILoadable[] loadables, View v, IDrawableProcessor processor);

  ILoadable getLoadable(int resourceId);

}

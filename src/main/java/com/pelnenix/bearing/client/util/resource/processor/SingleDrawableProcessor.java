/*
 * Builds drawables from only the first element of each array argument, so callers must pass arrays
 * with at least one element. Subclasses in this package reuse the package-private bitmapToDrawable
 * and patchToDrawable helpers. Both getAsyncDrawable overloads wrap the first bitmap in an
 * AsyncDrawable tied to either a PendingLoadableState or a WorkerTask.
 */
package com.pelnenix.bearing.client.util.resource.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.pelnenix.bearing.client.util.resource.drawable.AsyncDrawable;
import com.pelnenix.bearing.client.util.resource.drawable.PendingLoadableState;
import com.pelnenix.bearing.client.util.resource.drawable.WorkerTask;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.util.DrawableTintingUtil;

public class SingleDrawableProcessor implements IDrawableProcessor {
    
    @Override
    public Drawable process(ILoadable loadable, Bitmap[] bitmaps, Resources res) {
        return bitmapToDrawable(loadable, bitmaps[0], res);
    }
    
    @Override
    public Drawable process(NinePatch[] patch, Resources res) {
        return patchToDrawable(patch[0], res);
    }
    
    @Override
    public Drawable getAsyncDrawable(Bitmap[] bitmap, Resources res, WorkerTask<?> workerTask) {
        return new AsyncDrawable(res, bitmap[0], workerTask);
    }
    
    @Override
    public Drawable getAsyncDrawable(Bitmap[] bitmap, Resources res, PendingLoadableState loadableState) {
        return new AsyncDrawable(res, bitmap[0], loadableState);
    }

    Drawable bitmapToDrawable(ILoadable loadable, Bitmap bitmap, Resources res) {
        Drawable d;
        if (bitmap == null)
            return null;
        // getNinePatchChunk returns null for an ordinary bitmap and isNinePatchChunk(null) is
        // false, so only bitmaps carrying nine-patch data take the NinePatchDrawable branch, where
        // the empty Rect gives zero padding.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            d = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
        }
        else {
            d = new BitmapDrawable(res, bitmap);
        }
        
        // Tinting happens only when a loadable is supplied; ImageRequestManager passes null here
        // and tints per view instead.
        if(loadable!=null&&loadable.isTintable()) {
				DrawableTintingUtil.tintDrawable(loadable, d);
        }
        return d;
    }
    
    Drawable patchToDrawable(NinePatch patch, Resources res) {
        // A null patch yields null rather than a drawable.
        if (patch == null)
            return null;
        return new NinePatchDrawable(res, patch);
    }
   
    
}

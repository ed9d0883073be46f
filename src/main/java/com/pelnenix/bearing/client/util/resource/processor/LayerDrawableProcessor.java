/*
 * Turns an array of bitmaps into one progress-style LayerDrawable. Each bitmap goes through the
 * inherited bitmapToDrawable, so nine-patch detection and tinting match SingleDrawableProcessor.
 * An empty array or zero usable layers gives null, and a single usable layer is returned bare
 * instead of wrapped.
 */
package com.pelnenix.bearing.client.util.resource.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class LayerDrawableProcessor extends SingleDrawableProcessor {

    private static final String TAG = LayerDrawableProcessor.class.getSimpleName();

    @Override
    public Drawable process(ILoadable loadable, Bitmap[] bitmaps, Resources res) {
        if (bitmaps.length == 0) {
            CCLogger.warn(TAG, "process", "no bitmaps in " + ArrayUtils.toString(bitmaps));
            return null;
        }

        List<Drawable> drawables = new ArrayList<Drawable>();
        for (Bitmap bmp : bitmaps) {
            // Null array entries are skipped here, so an input of {a, null, b} yields the two
            // layers a and b.
            if (bitmapToDrawable(loadable, bmp, res) != null)
                drawables.add(bitmapToDrawable(loadable, bmp, res));
            else
                CCLogger.warn(TAG, "process", "null bitmap");
        }

        if (drawables.size() == 0) {
            CCLogger.warn(TAG, "process: failed to process drawable for bitmaps=" + ArrayUtils.toString(bitmaps));
            return null;
        }
        else if (drawables.size() == 1) {
            CCLogger.warn(TAG, "process", "returning single drawable");
            return drawables.get(0);
        }
        else if (drawables.size() == 2) {
            // If we only have a layer and a selected layer, make a third layer that is the same as
            // the initial layer, guaranteeing that both selected and progress drawables exist.
            drawables.add(1, drawables.iterator().next()); 
        }

        // Two layers [a, b] became [a, a, b] above, with the same first Drawable instance placed
        // twice, so the list holds at least three entries here. Layer 0 becomes background, layer
        // 1 secondaryProgress and layer 2 progress, and any further layers get no id.
        LayerDrawable layerDrawable =  new LayerDrawable(drawables.toArray(new Drawable[drawables.size()]));
        layerDrawable.setId(0, android.R.id.background);
        if (drawables.size() > 1) {
            layerDrawable.setId(1, android.R.id.secondaryProgress);
        }
        if (drawables.size() > 2) {
            layerDrawable.setId(2, android.R.id.progress);            
        }
        return layerDrawable;
        
    }
    
}

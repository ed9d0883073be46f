/*
 * Builds button-style StateListDrawables in which index 0 of the input is the normal image and
 * index 1, when present and non-null, serves the selected, pressed and checked states. When no
 * second image is usable, the selected state falls back to a LayerDrawable that draws the default
 * highlight shape under the first image. Bitmap and NinePatch inputs follow the same path, each
 * through its own overload of the conversion and fallback helpers.
 */
package com.pelnenix.bearing.client.util.resource.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

public class StateListDrawableProcessor extends SingleDrawableProcessor {
    
    /**
     * Drawable resource drawn as the bottom layer of each fallback selected state.
     */
    final int _defaultBackgroundResource = R.drawable.default_bkg_highlight_shape;
    
    @Override
    public Drawable process(ILoadable loadable, Bitmap[] bitmaps, Resources res) {
        Drawable normalDraw = bitmapToDrawable(loadable, bitmaps[0], res);
        Drawable selectedDraw = null;
        if (bitmaps.length > 1) {
            selectedDraw = bitmapToDrawable(loadable, bitmaps[1], res);
        }
        // Example: {n} gives selected = highlight under n and normal = n, while {n, s} gives
        // selected = s.
        return makeButtonStates(selectedDraw == null ? getDefaultSelectedState(bitmaps[0], res) : selectedDraw, normalDraw);
    }
    
    @Override
    public Drawable process(NinePatch[] patch, Resources res) {
        Drawable normalDraw = patchToDrawable(patch[0], res);
        Drawable selectedDraw = null;
        if (patch.length > 1) {
            selectedDraw = patchToDrawable(patch[1], res);
        }
        return makeButtonStates(selectedDraw == null ? getDefaultSelectedState(patch[0], res) : selectedDraw, normalDraw);
    }
    
    StateListDrawable makeButtonStates(Drawable selectedState, Drawable normalState) {
        if (selectedState == null && normalState == null)
            return null;
        // StateListDrawable picks the first entry whose state set matches, and the empty set
        // matches every state, so the normal entry must be added last or it would hide the
        // selected, pressed and checked entries.
        StateListDrawable listDrawable = new StateListDrawable();
        if (selectedState != null) {
            listDrawable.addState(new int[] { android.R.attr.state_selected }, selectedState);
            listDrawable.addState(new int[] { android.R.attr.state_pressed }, selectedState);
            listDrawable.addState(new int[] { android.R.attr.state_checked }, selectedState);
        }
        if (normalState != null) {
            listDrawable.addState(new int[] {}, normalState);
        }
        return listDrawable;
    }
    
    /*
     * Fallback for switches that don't have a selected image: layers the default highlight
     * shape under the normal image.
     */
    Drawable getDefaultSelectedState(Bitmap bitmap, Resources res) {
        Drawable highlightDrawable = res.getDrawable(_defaultBackgroundResource);
        // The fallback wraps the raw bitmap in a plain BitmapDrawable, so it does not get the
        // nine-patch detection or tinting that bitmapToDrawable applies.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
        return new LayerDrawable(new Drawable[]{highlightDrawable, bitmapDrawable});
    }
    
    Drawable getDefaultSelectedState(NinePatch patch, Resources res) {
        Drawable highlightDrawable = res.getDrawable(_defaultBackgroundResource);
        NinePatchDrawable patchDrawable = new NinePatchDrawable(res, patch);
        return new LayerDrawable(new Drawable[]{highlightDrawable, patchDrawable});
    }
}

/*
 * Reads only the dimensions of the image at the imagePath argument and shows them as width x
 * height.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.graphics.BitmapFactory;

/**
 * The cropper prototype's result: the size of the cropped image ({@code imagePath}).
 */
public class DebugImageCropperResultFragment extends BaseDebugFragment {

    @Override
    protected void addItems() {
        String path = getArguments() == null ? null : getArguments().getString("imagePath");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; a decoding
        // error sets them to -1.
        bounds.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, bounds);
        }
        addRow("Cropped", path == null ? null : bounds.outWidth + " x " + bounds.outHeight);
    }
}

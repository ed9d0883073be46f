package com.pelnenix.bearing.client.debug.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pelnenix.bearing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image of the {@code imageUri} argument to its centred square and opens the result screen with the
 * cropped file ({@code imagePath}).
 */
public class DebugImageCropperPrototype extends BaseDebugFragment {

    @Override
    protected void addItems() {
        String imageUri = getArguments() == null ? null : getArguments().getString("imageUri");
        addRow("Image", imageUri);
        // Without an image there is nothing to crop, so only the Image row is shown.
        if (imageUri == null) {
            return;
        }
        addRow(getString(R.string.debug_crop), null).setOnClickListener(v -> {
            try (InputStream in = requireContext().getContentResolver().openInputStream(Uri.parse(imageUri))) {
                Bitmap image = BitmapFactory.decodeStream(in);
                int side = Math.min(image.getWidth(), image.getHeight());
                // For a 400x300 image, side is 300 and the offsets are (50, 0), so columns 50 to
                // 349 and all rows are kept; an odd difference rounds the offset down.
                Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
                // The file name is fixed, so each crop overwrites the previous one.
                File file = new File(requireContext().getCacheDir(), "cropped.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // setPackage restricts the intent to this app's own activities.
                Intent result = new Intent(Intent.ACTION_VIEW, Uri.parse("nx://" + getString(R.string.cc_data_host_debug_image_cropper_prototype_result)))
                        .setPackage(requireContext().getPackageName()).putExtra("imagePath", file.getPath());
                startActivity(result);
            } catch (IOException | RuntimeException e) {
                // Also reached by RuntimeExceptions, such as a null bitmap from an undecodable
                // stream or no activity for the intent.
                addRow("Error", e.getMessage());
            }
        });
    }
}

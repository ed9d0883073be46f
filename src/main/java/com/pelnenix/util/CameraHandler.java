package com.pelnenix.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.pelnenix.bearing.client.util.BitmapTransformer;

import java.io.File;

/**
 * Takes a photo with the device's camera app: {@link #openCamera} hands the capture intent (the photo to be written
 * to a file of the app's, shared through its FileProvider) to a listener, which starts it for result;
 * {@link #getImage} gives the photo from that result, as the app's photo Uris are: its file's path.
 */
public final class CameraHandler {

    private static final String TAG = CameraHandler.class.getSimpleName();

    /** The file the last capture intent writes to. */
    @Nullable
    private static File pendingImage;

    private CameraHandler() {
    }

    public abstract static class CameraIntentListener {
        /** @param imageCaptureIntent the intent to start for result, or null when no camera app can take it */
        public abstract void onIntentResolved(@Nullable Intent imageCaptureIntent);
    }

    public static void openCamera(@NonNull Activity activity, @NonNull CameraIntentListener listener) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            CCLogger.warn(TAG, "openCamera", "no camera app");
            listener.onIntentResolved(null);
            return;
        }
        File photos = new File(activity.getFilesDir(), "assets/photos");
        photos.mkdirs();
        pendingImage = new File(photos, "photo-" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".file.provider", pendingImage));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        listener.onIntentResolved(intent);
    }

    /** @return the photo the camera app took (its data Uri, else the file it was given), or null when it took none */
    @Nullable
    public static Uri getImage(@NonNull Activity activity, int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        return data != null && data.getData() != null ? data.getData() : pendingImage != null ? Uri.parse(pendingImage.getAbsolutePath()) : null;
    }

    /** @return the photo of the Uri (a file's path), upright and at most the size of a screen, or null */
    @Nullable
    public static Bitmap openCameraFileAsBitmap(@Nullable Uri photo) {
        return photo == null ? null : BitmapTransformer.getSizedBitmap(photo.toString());
    }
}

package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.rs.ScriptC_rotator;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.MemoryChecker;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class which modifies Bitmaps as they're being loaded.
 */
@Instrumented
public class BitmapTransformer {
    private static final String TAG = BitmapTransformer.class.getSimpleName();

    /**
     * Returns 0 for normal, unrecognised or flipped orientations, and when the file can't be read.
     */
    private static int getRotation(String filePath) {
        int degree = 0;
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL)){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            CCLogger.warn(TAG, "decodeBitmap", String.format("Unable to determine rotation of image at %s", filePath));
        }
        return degree;
    }

    /**
     * On success the input bitmap is recycled, so callers must use only the returned bitmap.
     */
    private static Bitmap getRotatedBitmap(Bitmap bitmap, int rotation) {
        if (rotation == 0) {
            return bitmap;
        }
        try {
            RenderScript renderScript = RenderScript.create(ApplicationDelegate.getContext());
            ScriptC_rotator scriptC_rotator = new ScriptC_rotator(renderScript);

            scriptC_rotator.set_inWidth(bitmap.getWidth());
            scriptC_rotator.set_inHeight(bitmap.getHeight());

            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();
            Bitmap.Config bmConfig = bitmap.getConfig();
            Allocation inputAllocation = Allocation.createFromBitmap(
                    renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            scriptC_rotator.set_inImage(inputAllocation);

            // A 90 or 270 degree turn swaps the dimensions. A 4000x3000 source gives a 3000x4000
            // output.
            Bitmap rotatedBitmap = rotation == 180 ? Bitmap.createBitmap(bmWidth, bmHeight, bmConfig) : Bitmap.createBitmap(bmHeight, bmWidth, bmConfig);

            Allocation outputAllocation = Allocation.createFromBitmap(renderScript,
                    rotatedBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            switch (rotation) {
                case 90:
                    scriptC_rotator.forEach_rotate_270_clockwise(outputAllocation, outputAllocation);
                    break;
                case 270:
                    scriptC_rotator.forEach_rotate_90_clockwise(outputAllocation, outputAllocation);
                    break;
                case 180:
                    scriptC_rotator.forEach_rotate_180(outputAllocation, outputAllocation);
                    break;
            }
            outputAllocation.copyTo(rotatedBitmap);
            renderScript.destroy();
            //Done with bitmap and SO recycle now
            bitmap.recycle();
            return rotatedBitmap;
        } catch (Exception e) {
            CCLogger.warn(TAG, "getRotatedBitmap", "Renderscript Error - " + e.getMessage());
            // Any RenderScript failure falls back to a Matrix rotation on the JVM heap.
            return rotateBitmapInMemory(bitmap, rotation);
        }
    }

    /**
     * If the memory check fails, the original bitmap is returned unrotated and not recycled.
     * Otherwise the original is recycled.
     */
    private static Bitmap rotateBitmapInMemory(Bitmap bitmap, int rotation) {
        try {
            MemoryChecker.canAllocateBitmap(bitmap.getWidth(), bitmap.getHeight());
        } catch (MemoryChecker.MemoryCheckError error) {
            CCLogger.warn(TAG, "getRotatedBitmap", "Unable to rotate bitmap - " + error.getMessage());
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap originalBitmap = bitmap;
        bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(),
                matrix, true);
        originalBitmap.recycle();
        return bitmap;
    }

    private static Bitmap getSizedBitmap(String filePath, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A non-positive size means the file couldn't be decoded, so null is returned.
        if (0 < options.outWidth && 0 < options.outHeight) {
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = false;

            final int degree = getRotation(filePath);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            bitmap = getRotatedBitmap(bitmap, degree);
            return bitmap;
        } else {
            return null;
        }
    }

    public static String getPathForGalleryImage(Context context, Uri filePath) {
        if (filePath == null) {
            return null;
        }

        // First try to resolve the URI to a file path.
        String path = ImageFilePath.getPath(context, filePath);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }

        return filePath.getPath();
    }

    /**
     * Loads a Bitmap sampled down towards max bounds of 2048x1536.
     * @param filePath The file we want to load and modify into a Bitmap.
     * @return A sampled and upright Bitmap, or null if the file can't be decoded.
     */
    public static Bitmap getSizedBitmap(String filePath) {
        return getSizedBitmap(filePath, 2048, 1536);
    }

    /**
     * Loads a Bitmap sampled down towards max bounds of 200x200.
     * @param filePath
     */
    public static Bitmap getThumbnail(Uri filePath) {
        if (filePath == null) {
            return null;
        }

        return getSizedBitmap(filePath.getScheme() == null ? filePath.getPath() : getPathForGalleryImage(ApplicationDelegate.getContext(), filePath), 200, 200);
    }

    /**
     * BitmapFactory rounds inSampleSize down to a power of two, so the loop doubles. An 8000x6000
     * image with a 2048x1536 bound halves to 4000x3000, and 3000/2 > 1536 and 4000/2 > 2048 give
     * 2. Then 1500 > 1536 fails, so the result is 2. A 4000x3000 image gives 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Sets the maximum width of the image to the width of the device to save memory
     * @param filePath - The file path for the image that we want to modify.
     * @return A Scaled Bitmap no wider than the width of the device.
     */
    public static Bitmap getBitmapWithFixedDeviceWidth(String filePath) {
        Display display = ((WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // A height bound of 0 always passes the height test, so only the width limits sampling. A
        // 3000-wide image on a 1080-wide screen gets sample size 2 and decodes 1500 wide.
        return getSizedBitmap(filePath, size.x, 0);
    }

    /**
     * We check the rotation of the image and will actually change the
     * image rotation to make it upright and then save the actual image to disk again.
     * @param filePath The path of the image which if it is not upright we will want to make it so.
     * @param requestWidth Maximum Width
     * @param requestHeight Maximum Height
     */
    public static void normalizeImageRotation(String filePath, int requestWidth, int requestHeight) {
        int rotation = getRotation(filePath);
        // Upright files are neither rewritten nor downsampled.
        if (rotation != 0) {
            Bitmap bitmap = getSizedBitmap(filePath, requestWidth, requestHeight);
            if (bitmap != null) {
                try {
                    // Overwrites the source with a sampled JPEG at quality 90. Bitmap.compress
                    // writes no EXIF orientation, so later loads don't rotate the image again.
                    FileOutputStream out = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    CCLogger.error(TAG, "normalizeImageRotation", "failed to save camera picture", e);
                }
            }
        }
    }
}

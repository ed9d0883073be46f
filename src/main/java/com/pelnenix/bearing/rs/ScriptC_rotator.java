/*
 * In the form the RenderScript compiler generates from rotator.rs:
 *
 *   rs_allocation inImage;
 *   int inWidth;
 *   int inHeight;
 *   uchar4 __attribute__((kernel)) rotate_90_clockwise(uchar4 in, uint32_t x, uint32_t y);
 *   uchar4 __attribute__((kernel)) rotate_270_clockwise(uchar4 in, uint32_t x, uint32_t y);
 *   uchar4 __attribute__((kernel)) rotate_180(uchar4 in, uint32_t x, uint32_t y);
 *
 * androidx.renderscript is a stand-in here (not served), so the kernels run in Java: each one is launched over
 * the cells of ain (its input value is not used), reads its pixel from the inImage global with rsGetElementAt
 * and writes it to the same cell of aout, working on the bitmaps the allocations carry in memory.
 */
package com.pelnenix.bearing.rs;

import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;

/**
 * @hide
 */
public class ScriptC_rotator extends ScriptC {
    private static final String __rs_resource_name = "rotator";

    // Constructor
    public ScriptC_rotator(RenderScript rs) {
        super(rs, __rs_resource_name);
    }

    private final static int mExportVarIdx_inImage = 0;
    private Allocation mExportVar_inImage;
    public synchronized void set_inImage(Allocation v) {
        mExportVar_inImage = v;
    }

    public Allocation get_inImage() {
        return mExportVar_inImage;
    }

    private final static int mExportVarIdx_inWidth = 1;
    private int mExportVar_inWidth;
    public synchronized void set_inWidth(int v) {
        mExportVar_inWidth = v;
    }

    public int get_inWidth() {
        return mExportVar_inWidth;
    }

    private final static int mExportVarIdx_inHeight = 2;
    private int mExportVar_inHeight;
    public synchronized void set_inHeight(int v) {
        mExportVar_inHeight = v;
    }

    public int get_inHeight() {
        return mExportVar_inHeight;
    }

    /*
     * Kernel names vs. direction: BitmapTransformer launches rotate_270_clockwise for EXIF ROTATE_90 and
     * rotate_90_clockwise for EXIF ROTATE_270, into a bitmap of inHeight x inWidth, and falls back to
     * Matrix.postRotate(rotation), which turns ROTATE_90 images 90 degrees clockwise. The kernels do what that
     * use needs, so both paths give the same upright image:
     *   rotate_270_clockwise: out(x, y) = in(y, inHeight - 1 - x)             (a quarter turn clockwise)
     *   rotate_90_clockwise:  out(x, y) = in(inWidth - 1 - y, x)              (a quarter turn anticlockwise)
     *   rotate_180:           out(x, y) = in(inWidth - 1 - x, inHeight - 1 - y)
     */
    private final static int mExportForEachIdx_rotate_90_clockwise = 1;
    public void forEach_rotate_90_clockwise(Allocation ain, Allocation aout) {
        forEach(mExportForEachIdx_rotate_90_clockwise, ain, aout);
    }

    private final static int mExportForEachIdx_rotate_270_clockwise = 2;
    public void forEach_rotate_270_clockwise(Allocation ain, Allocation aout) {
        forEach(mExportForEachIdx_rotate_270_clockwise, ain, aout);
    }

    private final static int mExportForEachIdx_rotate_180 = 3;
    public void forEach_rotate_180(Allocation ain, Allocation aout) {
        forEach(mExportForEachIdx_rotate_180, ain, aout);
    }

    private void forEach(int slot, Allocation ain, Allocation aout) {
        getRenderScript();
        if (ain == null || aout == null) {
            throw new IllegalArgumentException("Kernel launch needs both ain and aout");
        }
        Bitmap inCells = ain.getBitmap();
        Bitmap out = aout.getBitmap();
        // check ain and aout
        checkU8_4(inCells);
        checkU8_4(out);
        int width = inCells.getWidth();
        int height = inCells.getHeight();
        if (out.getWidth() != width || out.getHeight() != height) {
            throw new IllegalArgumentException("Dimension mismatch between parameters ain and aout!");
        }

        Allocation inImageAllocation;
        int inWidth;
        int inHeight;
        synchronized (this) {
            inImageAllocation = mExportVar_inImage;
            inWidth = mExportVar_inWidth;
            inHeight = mExportVar_inHeight;
        }
        if (inImageAllocation == null) {
            throw new IllegalStateException("inImage is not set");
        }
        Bitmap inImage = inImageAllocation.getBitmap();
        checkU8_4(inImage);
        int imageWidth = inImage.getWidth();
        int imageHeight = inImage.getHeight();
        int[] image = new int[imageWidth * imageHeight];
        inImage.getPixels(image, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        int[] result = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int inX;
                int inY;
                switch (slot) {
                    case mExportForEachIdx_rotate_90_clockwise:
                        inX = inWidth - 1 - y;
                        inY = x;
                        break;
                    case mExportForEachIdx_rotate_270_clockwise:
                        inX = y;
                        inY = inHeight - 1 - x;
                        break;
                    case mExportForEachIdx_rotate_180:
                        inX = inWidth - 1 - x;
                        inY = inHeight - 1 - y;
                        break;
                    default:
                        throw new IllegalArgumentException("No kernel in slot " + slot);
                }
                // rsGetElementAt(inImage, inX, inY)
                if (inX < 0 || inX >= imageWidth || inY < 0 || inY >= imageHeight) {
                    throw new IndexOutOfBoundsException("rsGetElementAt(inImage, " + inX + ", " + inY
                            + ") is outside inImage (" + imageWidth + "x" + imageHeight + ") at cell (" + x
                            + ", " + y + ") of " + width + "x" + height);
                }
                result[y * width + x] = image[inY * imageWidth + inX];
            }
        }
        out.setPixels(result, 0, width, 0, 0, width, height);
    }

    private static void checkU8_4(Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Type mismatch with U8_4!");
        }
    }
}

/*
 * Stand-in for androidx.renderscript.Allocation: androidx.renderscript (the RenderScript support library) is
 * not served by the package registry. An allocation carries its bitmap in memory: createFromBitmap copies the
 * pixels (as the library does for USAGE_SCRIPT, so the source bitmap may be recycled afterwards) and copyTo
 * copies them back out; the kernels of the generated ScriptC_* classes run in Java on getBitmap(). Only the
 * members the app uses are present.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    /** The allocation will be bound to and accessed by scripts. */
    public static final int USAGE_SCRIPT = 0x0001;

    /** Controls mipmap behavior when using the bitmap creation and update functions. */
    public enum MipmapControl {
        MIPMAP_NONE,
        MIPMAP_FULL,
        MIPMAP_ON_SYNC_TO_TEXTURE
    }

    private Bitmap mBitmap;

    private Allocation(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Creates an allocation holding a copy of {@code b}'s pixels, with the same size and config. Only
     * MIPMAP_NONE is supported (mipmaps are never generated here).
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        if (rs == null) {
            throw new IllegalArgumentException("RenderScript may not be null");
        }
        rs.validate();
        if (b == null) {
            throw new IllegalArgumentException("Bitmap may not be null");
        }
        if (mips != MipmapControl.MIPMAP_NONE) {
            throw new UnsupportedOperationException("Only MipmapControl.MIPMAP_NONE is supported: " + mips);
        }
        if (b.isRecycled()) {
            throw new IllegalArgumentException("Cannot create an Allocation from a recycled Bitmap");
        }
        int width = b.getWidth();
        int height = b.getHeight();
        Bitmap.Config config = b.getConfig() != null ? b.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap copy = Bitmap.createBitmap(width, height, config);
        int[] pixels = new int[width * height];
        b.getPixels(pixels, 0, width, 0, 0, width, height);
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return new Allocation(copy);
    }

    /** Copies the allocation's pixels into {@code b}, which must be mutable and of the same size. */
    public void copyTo(Bitmap b) {
        Bitmap src = getBitmap();
        if (b == null) {
            throw new IllegalArgumentException("Bitmap may not be null");
        }
        int width = src.getWidth();
        int height = src.getHeight();
        if (b.getWidth() != width || b.getHeight() != height) {
            throw new IllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
        }
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        b.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Releases the allocation's memory; it can't be used afterwards. */
    public synchronized void destroy() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Stand-in only (not in the library): the in-memory bitmap this allocation carries, on which the Java
     * kernels of the generated ScriptC_* classes read and write.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null) {
            throw new IllegalStateException("Allocation has been destroyed");
        }
        return mBitmap;
    }
}

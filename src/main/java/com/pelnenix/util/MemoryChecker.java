package com.pelnenix.util;

import android.util.Log;

public class MemoryChecker {

    /**
     * Example: a 1000 by 1000 bitmap needs 4,000,000 bytes.
     */
    public static void canAllocateBitmap(int width, int height) throws MemoryCheckError {
        //Bytes per pixel in ARGB_8888 colour space = 4
        int numBytes = 4 * width * height;
        canAllocate(numBytes);
    }

    public static void canAllocateString(String str) throws MemoryCheckError {
        if (str == null) {
            return;
        }
        // Example: 10 characters give 4 + 20 + 41 = 65, rounded down to 64 bytes.
        final int strLengthByteSize = 4;
        final int overheadByteSize = 41;
        //rounded down to a multiple of 8 bytes.
        final int tempSize = ((strLengthByteSize + str.length() * 2 + overheadByteSize) / 8 * 8);
        final int sizeInBytes = tempSize;
        canAllocate(sizeInBytes);
    }

    /**
     * Throws a MemoryCheckError, after logging the figures, when the requested size is at least
     * half of the memory still available to the app.
     */
    private static void canAllocate(int sizeInBytes) throws MemoryCheckError {
        final int currentlyAllocatedBytesForApp =
                (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        final int maxAvailableMemoryForApp = (int) Runtime.getRuntime().maxMemory();
        final int availableBytesForApp = maxAvailableMemoryForApp - currentlyAllocatedBytesForApp;
        // Half the remaining heap is kept in reserve. With a 256 MB limit and 100 MB in use, 156
        // MB remain, so any request of 78 MB or more is refused.
        final int availableBytesForAppWithBuffer = availableBytesForApp / 2;

        if (sizeInBytes >= availableBytesForAppWithBuffer) {
            Log.w(MemoryChecker.class.getSimpleName(),
                    "size in bytes: " + sizeInBytes + ", " +
                    "available bytes: " + availableBytesForApp + ", " +
                    "safe size in bytes: " + availableBytesForAppWithBuffer);

            throw new MemoryCheckError();
        }
    }

    /**
     * Checked, so callers must handle a refused allocation explicitly.
     */
    public static class MemoryCheckError extends Exception {

        public MemoryCheckError() {
            super("Approaching available memory limit. " +
                    "Bailing before OutOfMemoryException thrown.");
        }
    }
}

package com.pelnenix.bearing.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A photo whose EXIF says it is turned comes back upright, through the rotator kernel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTransformerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 40×20 JPEG, red on the left half and blue on the right, with the EXIF orientation. */
    private File photo(int orientation) throws Exception {
        // Wider than tall, so a quarter turn shows as swapped dimensions.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                // Solid halves; JPEG blurs the boundary, so probes sit well inside each half.
                image.setRGB(x, y, x < 20 ? 0xFF0000 : 0x0000FF);
            }
        }
        File file = folder.newFile("photo-" + orientation + ".jpg");
        ImageIO.write(image, "jpg", file);
        // ImageIO writes no orientation, so EXIF is added afterwards and saveAttributes rewrites
        // the file.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static boolean isRed(int color) {
        // Loose thresholds absorb JPEG colour loss.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    private static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }

    @Test
    public void turnedPhotosComeBackUpright() throws Exception {
        // turned a quarter clockwise: the left (red) half ends on top
        Bitmap quarter = BitmapTransformer.getSizedBitmap(photo(ExifInterface.ORIENTATION_ROTATE_90).getAbsolutePath());
        // A quarter turn swaps 40×20 to 20×40.
        assertEquals(20, quarter.getWidth());
        assertEquals(40, quarter.getHeight());
        // (10, 5) lies in the top half and (10, 35) in the bottom half of the 20×40 result.
        assertTrue(isRed(quarter.getPixel(10, 5)));
        assertTrue(isBlue(quarter.getPixel(10, 35)));

        // a quarter anticlockwise: the left half ends at the bottom
        Bitmap threeQuarters = BitmapTransformer.getSizedBitmap(photo(ExifInterface.ORIENTATION_ROTATE_270).getAbsolutePath());
        assertTrue(isBlue(threeQuarters.getPixel(10, 5)));
        assertTrue(isRed(threeQuarters.getPixel(10, 35)));

        // a half turn keeps the size and swaps the halves
        Bitmap half = BitmapTransformer.getSizedBitmap(photo(ExifInterface.ORIENTATION_ROTATE_180).getAbsolutePath());
        assertEquals(40, half.getWidth());
        assertEquals(20, half.getHeight());
        // (5, 10) lies in the left half and (35, 10) in the right half of the 40×20 result.
        assertTrue(isBlue(half.getPixel(5, 10)));
        assertTrue(isRed(half.getPixel(35, 10)));
    }
}

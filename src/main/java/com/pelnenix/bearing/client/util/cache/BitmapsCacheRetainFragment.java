package com.pelnenix.bearing.client.util.cache;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A headless fragment, retained across configuration changes, that holds a screen's decoded bitmaps (up to an
 * eighth of the VM's memory, by bitmap size).
 */
public class BitmapsCacheRetainFragment extends Fragment {

    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    public Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }
}

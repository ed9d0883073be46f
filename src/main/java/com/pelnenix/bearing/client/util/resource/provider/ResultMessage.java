package com.pelnenix.bearing.client.util.resource.provider;

import android.graphics.Bitmap;

/**
 * A finished download, handed to the UI thread: the decoded bitmap (null when none was expected or it failed).
 */
public class ResultMessage {
    public LoadableRequest request;
    public Bitmap bitmap;
    public boolean bitmapExpected = true;
}

/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android), which is not served.
 * Its wrappers make the plain call they wrap; nothing is reported anywhere.
 */
package com.newrelic.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapFactoryInstrumentation {

    private BitmapFactoryInstrumentation() {
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}

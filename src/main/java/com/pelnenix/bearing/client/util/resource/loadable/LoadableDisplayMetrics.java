/*
 * Maps an Android screen density bucket to a base icon size, returned unscaled when hdpi is true
 * and multiplied by 160 otherwise.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import android.util.DisplayMetrics;

public class LoadableDisplayMetrics{

    public static int iconDimension(boolean hdpi, int screenDensity) {
        int baseDimension = 0;
        int mod = hdpi ? 1 : 160;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                baseDimension = 36;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                baseDimension = 48;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                baseDimension = 72;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                baseDimension = 96;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                baseDimension = 144;
                break;
            // Unlisted densities fall back to the medium size. For example, DENSITY_HIGH gives 72
            // with hdpi true and 72 * 160 = 11520 without it.
            default:
                baseDimension = 48;
                break;
        }

        return baseDimension * mod;
    }
}

/*
 * Rounds a float to the nearest half, then prints whole results without a decimal part and other
 * results with one.
 */
package com.pelnenix.util;

public class NumberFormatter {

    public static String formatFloat(float input) {
        float correctedInput = round(input);

        long roundedValue = (long) correctedInput;
        // Example: 2.2 becomes 2.0 and prints "2", while 2.26 becomes 2.5 and prints "2.5".
        if (correctedInput == roundedValue) {
            return String.format("%d", roundedValue);
        }

        return String.format("%s", correctedInput);
    }

    // Rounds to the nearest half
    private static float round(float d){
        final int roundingOffset = 2;
        final float multiplier = (float) Math.round(d * roundingOffset);

        return multiplier / (float) (roundingOffset);
    }
}

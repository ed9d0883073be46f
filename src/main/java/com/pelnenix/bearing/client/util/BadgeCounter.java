/*
 * Formats a badge count: empty for zero or less, 1–99 as-is, otherwise "99+".
 */
package com.pelnenix.bearing.client.util;

public class BadgeCounter {
    public static String getCountString(int count) {
        if (count <= 0) {
            return "";
        } else if (count <= 99) {
            return Integer.toString(count);
        } else {
            return (99 + "+");
        }
    }
}

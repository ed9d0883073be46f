/*
 * Checked exception signalling that no Intent is available; fixed message.
 */
package com.pelnenix.bearing.client.navigation.access;

public class NullIntentException extends Exception {
    public NullIntentException() {
        super("no intent found");
    }
}

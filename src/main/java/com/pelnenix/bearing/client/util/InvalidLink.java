/*
 * Marker NXLink subtype; NXLinkify shows an invalid-URL dialog instead of opening it.
 */
package com.pelnenix.bearing.client.util;

public class InvalidLink extends NXLink {

    public InvalidLink(String originalText, String url, String text, OnClickListener listener) {
        super(originalText, url, text, listener);
    }
}

package com.pelnenix.bearing.client.util;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A link of a description ({@link NXLinkify}): the anchor's HTML as written, its URL and its display text; as the span
 * over that text it hands a tap to its listener.
 */
public class NXLink extends ClickableSpan {

    public interface OnClickListener {
        void onClick(NXLink link);
    }

    private final String originalText;
    private final String url;
    private final String displayText;
    private final OnClickListener listener;

    public NXLink(String originalText, String url, String displayText, OnClickListener listener) {
        this.originalText = originalText;
        this.url = url;
        this.displayText = displayText;
        this.listener = listener;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayText() {
        return displayText;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick(this);
        }
    }
}

package com.pelnenix.bearing.client.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A {@link TextWatcher} that hands each change of the text to {@link #onTextChanged(String)}.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChanged(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public abstract void onTextChanged(String text);
}
